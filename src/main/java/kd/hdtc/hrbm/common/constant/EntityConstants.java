/*
 * Entity numbers passed to CommonEntityServiceFactory.getEntityService to choose which stored
 * entity each domain service reads and writes.
 */
package kd.hdtc.hrbm.common.constant;

/**
 * 业务模型各实体的编码
 */
public interface EntityConstants {

    String APP = "hrbm_app";

    String BIZ_OBJ = "hrbm_bizobj";

    String EXT_CASE = "hrbm_extcase";

    String EXT_CASE_MANAGE = "hrbm_extcasemanage";

    String LOGIC_ENTITY = "hrbm_logicentity";

    String PROP = "hrbm_prop";

    String PROP_REL = "hrbm_proprel";

    String BASE_CONFIG = "hrbm_baseconfig";

    String TASK_RECORD = "hrbm_taskrecord";

    String SHARED_TASK_POOL = "hrbm_sharedtaskpool";

    /** 任务应用的任务查询列表事件池 */
    String TASK_QUERY_LIST_POOL = "task_querylistpool";
}

// 平台替身：苍穹平台的校验结果，按级别（fatal、error、warning、info）记下每条信息。
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ValidateResultCollection {

    public record Message(String level, String text) {
    }

    private final List<Message> messages = new ArrayList<>();

    public void add(String level, String text) {
        messages.add(new Message(level, text));
    }

    public List<Message> getMessages() {
        return messages;
    }

    /** 错误与致命错误，它们会终止操作 */
    public List<Message> getValidateErrors() {
        return messages.stream().filter(m -> m.level().equals("error") || m.level().equals("fatal"))
            .collect(Collectors.toList());
    }
}

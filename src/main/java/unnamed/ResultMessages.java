/*
 * Holds a result code and turns it into display text through the protected code-to-message map,
 * which starts with codes 0, -1004 and -202. A code missing from the map, such as 5, gets the same
 * text as -202.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ResultMessages {

    private int code;

    protected Map<Integer, String>  messages = new HashMap<>();

    private String customMessage;

    public ResultMessages() {
        messages.put(0, "成功");
        messages.put(-1004, "您好，您已取消操作");
        messages.put(-202, "系统错误，请稍后再试");
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        if(!TextUtils.isEmpty(customMessage)){
            return customMessage;
        }
        return messages.get(code) == null ? "系统错误，请稍后再试" : messages.get(code);
    }

}

/*
 * Maps share result codes to Chinese user messages. 0 means the content was published; the
 * negative codes cover a missing or outdated target app, content errors, missing permissions,
 * failure and cancellation. allowRetry is a plain public flag.
 */
package unnamed;

public class ShareErrorMessages extends ResultMessages {
    public boolean allowRetry;

    public ShareErrorMessages() {
        messages.put(-202, "视频被UFO抓走了(>﹏<)");
        messages.put(-1001, "您还没有抖音哦，请下载最新版本后进行分享");
        messages.put(-1002, "您的抖音版本或系统版本过低，请升级后再进行尝试");
        messages.put(-1003, "您好，您发布的内容有误，请稍后重试");
        messages.put(-1004, "您好，您发布的内容有误，请稍后重试");
        messages.put(-1005, "您好，分享功能需要访问外部存储权限，请授权后重试");
        messages.put(0, "内容发布成功");
        messages.put(-1, "内容发布失败");
        messages.put(-2, "您已取消分享");
        messages.put(-3, "内容发布失败");
        messages.put(-4, "没有分享权限");
        messages.put(-5, "内容不符合发布要求");
    }
}

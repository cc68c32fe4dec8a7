/*
 * Base for SDK entry classes: ad type constants, a placement region setting forwarded to the
 * manager, an OS support check and the SDK version.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public abstract class PlayableSdkBase {

  /**
   * 激励视频
   */
  public static final int REWARD_AD = 1;
  
  /**
   * 插屏
   */
  public static final int IL_AD = 2;

  /**
   * 推荐渲染
   */
  public static final int RECOMMEND_RD = 3;

  /**
   * 推荐插屏
   */
  public static final int RECOMMEND_IL = 4;

  protected void setEnv(String placement, boolean isAbroad) {
    PlayableAdManager.getInstance().setEnv(placement, isAbroad);
  }

  /**
   * Supported from API 16 upward, except API 26.
   */
  protected boolean isSupport(Context context) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
            Build.VERSION.SDK_INT != Build.VERSION_CODES.O;
  }

  protected void printUnSupportLog() {
    PlayableLog.log("当前试玩SDK支持最低的OS版本为4.1!",true);
  }

  public String getVersion() {
    return CachePaths.SDK_VERSION;
  }
}

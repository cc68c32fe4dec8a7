/*
 * Keeps login-related values in SharedPreferences alongside the base settings. It also updates the
 * game float-button flag from a config JSON.
 */
package unnamed;

import android.content.SharedPreferences;

import org.json.JSONObject;

public class LoginSettings extends BaseSettings {
  
  public LoginSettings(AppDataProvider config) {
    super(config);
  }
  
  private String lastLoginMobile = "";

  private int hasSetPassword = 0;
  
  private int allowGameFloatButton;

  @Override
  protected void writeSettings(SharedPreferences.Editor editor) {
    super.writeSettings(editor);
    editor.putString("last_login_mobile", lastLoginMobile)
          .putInt("has_set_password", hasSetPassword)
          .putInt("key_allow_game_float_btn", allowGameFloatButton);
  }

  @Override
  protected void readSettings(SharedPreferences pref) {
    super.readSettings(pref);
    lastLoginMobile = pref.getString("last_login_mobile", "");
    hasSetPassword = pref.getInt("has_set_password", 0);
    // A missing key defaults the float button to 1 here and in applyConfig, though the field
    // starts at 0 until the first read.
    allowGameFloatButton = pref.getInt("key_allow_game_float_btn", 1);
  }

  @Override
  protected boolean applyConfig(JSONObject json) {
    boolean changed = super.applyConfig(json);

    int value = json.optInt("key_allow_game_float_btn", 1);
    // Negative values are ignored, and only a differing value counts as a change. For example,
    // stored 1 with JSON 0 sets 0 and returns true.
    if (value >= 0 && value != allowGameFloatButton) {
      allowGameFloatButton = value;
      changed = true;
    }
    
    return changed;
  }
}

/*
 * Specialises the base SDK for the NEWS content type, adding per-type string resources and signed
 * event reporting. fillConfig first lets the base class fill the map. For NEWS or ESSAY it then
 * maps the same eight logical keys to string resource IDs looked up by type-prefixed names.
 * reportEvents also lets the base class add its parameters first. When an app key exists, it
 * builds a sorted parameter string, URL-encodes it and encrypts it with that key. It then appends
 * timestamp and Base64 sign pairs to the caller's list.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class AdsSdkBase extends BaseSdk {

  protected AdsSdkBase(Context context, SdkOptions config) {
    super(context, config, ContentType.NEWS);
  }

  @Override
  protected void fillConfig(ContentType type, Map<String, Integer> map) {
    super.fillConfig(type, map);
    // A null type or map keeps whatever the base class already put in.
    if (type == null || map == null) {
      return;
    }
    // Only NEWS and ESSAY have entries; any other content type adds nothing beyond the base fill.
    switch (type) {
      case NEWS:
        map.put("sdk_name", ResourceHelper.getInstance().getResourceId("string", "news_sdk_name"));
        map.put("user_agreement", ResourceHelper.getInstance()
            .getResourceId("string", "news_user_agreement"));
        map.put("login_toutiao", ResourceHelper.getInstance().getResourceId("string", "news_login_toutiao"));
        map.put("user_agreement_title", ResourceHelper.getInstance()
            .getResourceId("string", "news_user_agreement_title"));
        map.put("error_user_agreement_disagree", ResourceHelper.getInstance()
            .getResourceId("string", "news_error_user_agreement_disagree"));
        map.put("login_frag_title", ResourceHelper.getInstance()
            .getResourceId("string", "news_login_frag_title"));
        map.put("login_frag_desc", ResourceHelper.getInstance()
            .getResourceId("string", "news_login_frag_desc"));
        map.put("bind_prompt2", ResourceHelper.getInstance()
             .getResourceId("string", "news_bind_prompt2"));
        break;
      case ESSAY:
        map.put("sdk_name", ResourceHelper.getInstance().getResourceId("string", "essay_sdk_name"));
        map.put("user_agreement", ResourceHelper.getInstance()
            .getResourceId("string", "essay_user_agreement"));
        map.put("login_toutiao", ResourceHelper.getInstance().getResourceId("string", "essay_login_toutiao"));
        map.put("user_agreement_title", ResourceHelper.getInstance()
            .getResourceId("string", "essay_user_agreement_title"));
        map.put("error_user_agreement_disagree", ResourceHelper.getInstance()
            .getResourceId("string", "essay_error_user_agreement_disagree"));
        map.put("login_frag_title", ResourceHelper.getInstance()
            .getResourceId("string", "essay_login_frag_title"));
        map.put("login_frag_desc", ResourceHelper.getInstance()
            .getResourceId("string", "essay_login_frag_desc"));
        map.put("bind_prompt2", ResourceHelper.getInstance()
            .getResourceId("string", "essay_bind_prompt2"));
        break;
    }
  }

  @Override
  protected void initSdk(Context context) {
    super.initSdk(context);
  }

  
  @Override
  public void reportEvents(List<NameValue> urlParams, boolean post) {
    super.reportEvents(urlParams, post);
    // Without an app key, no timestamp or sign is added, and the base parameters stand alone.
    String key = getAppKey();
    if (StringUtils.isEmpty(key)) {
      return;
    }
    try {
      // One timestamp value goes both into the signed string and into the plain timestamp
      // parameter, so the two always match.
      long timestamp = System.currentTimeMillis();
      String method = post ? "post" : "get";
      
      // Sorted parameters joined as key=value&..., then encrypted with the client key
      Map<String, String> params = new TreeMap<String, String>();
      params.put("client_key", key);
      params.put("timestamp", String.valueOf(timestamp));
      params.put("version", String.valueOf(SdkConfig.getInstance().getSdkVersion()));
      params.put("magic", "MAGIC_PLACEHOLDER");
      params.put("method", method);
      // TreeMap keeps keys alphabetical, so the joined string is deterministic, e.g.
      // client_key=..&magic=..&method=get&timestamp=..&version=.. with no trailing separator.
      StringBuilder sb = new StringBuilder();
      Set<Map.Entry<String, String>> entries = params.entrySet();
      int n = 0;
      for (Map.Entry<String, String> ent : entries) {
        sb.append(ent.getKey() + "=" + ent.getValue());
        n++;
        if (n != params.size()) {
          sb.append("&");
        }
      }
      // The whole joined string is URL-encoded as UTF-8 before encryption, so separators such as
      // "=" and "&" become %3D and %26 in the signed text.
      String encrypted = URLEncoder.encode(sb.toString(), "utf-8");
      if (Logger.isDebug()) {
        Logger.log("AdsSdk", Base64.encodeToString(CryptoUtils.encrypt(encrypted, key), Base64.DEFAULT));
      }
      String sign = Base64.encodeToString(CryptoUtils.encrypt(encrypted, key), Base64.DEFAULT);
      // Base64.DEFAULT breaks its output into lines and ends with a newline, so the newlines are
      // stripped to leave a single-line sign value.
      String last = sign.replace("\n", "");
      
      urlParams.add(new NameValue("timestamp", String.valueOf(timestamp)));
      urlParams.add(new NameValue("sign", last));
    }
    catch (Throwable e) {
      // Failures in encoding or encryption are only printed and not rethrown, so a signing error
      // never propagates out of reportEvents.
      e.printStackTrace();
    }
  }
}

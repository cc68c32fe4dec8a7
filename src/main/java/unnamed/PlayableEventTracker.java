/*
 * Sends one analytics event per playable-ad lifecycle step through TrackingHelper. Each public
 * method picks an event name from EventNameMapper, usually by the model's playableType, then
 * builds a new parameter map from common device and app fields, model fields and per-event extras.
 * The event name is repeated under "__act" and the caller's cpAdId is stored under "__cp_ad_id".
 * The trackPa* methods use buildAdInfoParams instead, which gives a different device snapshot tied
 * to the game and ad packages. No state is kept between calls, and each method ends in a single
 * TrackingHelper log() call.
 */
package unnamed;

import android.content.Context;

import com.sw.playablead.scene.models.PlayableAdModel;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.channel.UpAnalysis;

import java.util.HashMap;
import java.util.Locale;

/**
 * Holds no fields, so each method is independent and may be called in any order.
 */
public final class PlayableEventTracker {

    /**
     * Takes the type and affiliate key directly rather than a model, so it sets __aff_key and
     * __playable_sdk_ver itself instead of through putModelParams. For example, type 2 logs
     * _NEW_PA_IL_LOAD.
     */
    public static void trackAffiliate(Context context, String affKey, int type, String cpAdId) {
        String actName = EventNameMapper.loadEvent(type);
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        params.put("__aff_key", affKey);
        params.put("__act", actName);
        params.put("__playable_sdk_ver", CachePaths.SDK_VERSION);
        params.put("__cp_ad_id", cpAdId);
        // The tracking key and __act carry the same name, so an empty mapper result leaves both
        // empty.
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    /**
     * The model must be non-null, because its playableType is read before anything else.
     */
    public static void trackLoadOk(Context context, PlayableAdModel playableAdModel, String cpAdId) {
        String actName = EventNameMapper.loadOkEvent(playableAdModel.playableType);
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        putModelParams(params, playableAdModel);
        params.put("__act", actName);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    public static void trackShow(Context context, PlayableAdModel playableAdModel, String cpAdId) {
        String actName = EventNameMapper.showEvent(playableAdModel.playableType);
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        putModelParams(params, playableAdModel);
        params.put("__act", actName);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    public static void trackException(Context context, PlayableAdModel playableAdModel, String errorMessage,
                                      String cpAdId) {
        String actName = EventNameMapper.exceptionEvent(playableAdModel.playableType);
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        putModelParams(params, playableAdModel);
        // __count is always the literal "3" and is not derived from the model or the message.
        params.put("__count", String.valueOf(3));
        params.put("__error_msg", errorMessage);
        params.put("__act", actName);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    public static void trackClose(Context context, PlayableAdModel playableAdModel, String cpAdId) {
        String actName = EventNameMapper.closeEvent(playableAdModel.playableType);
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        putModelParams(params, playableAdModel);
        params.put("__act", actName);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    public static void trackShowOk(Context context, PlayableAdModel playableAdModel, String cpAdId) {
        String actName = EventNameMapper.showOkEvent(playableAdModel.playableType);
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        putModelParams(params, playableAdModel);
        params.put("__act", actName);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    /**
     * Reward names exist only for playable types 1 and 3, so models of other types send an empty
     * key.
     */
    public static void trackRewardOk(Context context, PlayableAdModel playableAdModel,
                                     String cpAdId) {
        String actName = EventNameMapper.rewardOkEvent(playableAdModel.playableType);
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        putModelParams(params, playableAdModel);
        params.put("__act", actName);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    /**
     * Mirrors trackRewardOk with the "not ok" name and has the same type coverage, 1 and 3 only.
     */
    public static void trackRewardNok(Context context, PlayableAdModel playableAdModel, String cpAdId) {
        String actName = EventNameMapper.rewardNotOkEvent(playableAdModel.playableType);
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        putModelParams(params, playableAdModel);
        params.put("__act", actName);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    public static void trackClick(Context context, PlayableAdModel playableAdModel, String place,
                                  String cpAdId) {
        String actName = EventNameMapper.clickEvent(playableAdModel.playableType);
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        putModelParams(params, playableAdModel);
        // place is stored as-is under "__place". Null is kept as a null value.
        params.put("__place", place);
        params.put("__act", actName);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    public static void trackBaClick(Context context, PlayableAdModel playableAdModel,
                                    String cpAdId) {
        String actName = EventNameMapper.baClickEvent(playableAdModel.playableType);
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        putModelParams(params, playableAdModel);
        params.put("__act", actName);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    public static void trackLastClick(Context context, PlayableAdModel playableAdModel,
                                      String cpAdId) {
        String actName = EventNameMapper.lastClickEvent(playableAdModel.playableType);
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        putModelParams(params, playableAdModel);
        params.put("__act", actName);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    public static void trackReplay(Context context, PlayableAdModel playableAdModel, String cpAdId) {
        String actName = EventNameMapper.replayEvent(playableAdModel.playableType);
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        putModelParams(params, playableAdModel);
        params.put("__act", actName);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    /**
     * Skips buildCommonParams and putModelParams. Its parameters come from buildAdInfoParams, with
     * the model's packageName as the game package and its adType deciding __ad_type. The event
     * name pairs types 1 with 2 and 3 with 4.
     */
    public static void trackPaClick(Context context, PlayableAdModel playableAdModel, String cpAdId) {
        String actName = EventNameMapper.paClickEvent(playableAdModel.playableType);
        logKey(actName);
        HashMap<String, String> adInfoParams = buildAdInfoParams(context, playableAdModel.packageName, playableAdModel.adType);
        adInfoParams.put("__act", actName);
        adInfoParams.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(adInfoParams).log();
    }

    /**
     * Sends the same parameter set as trackPaClick; only the event name differs, _PA_SHOW or
     * _PAHT_SHOW.
     */
    public static void trackPaShow(Context context, PlayableAdModel playableAdModel, String cpAdId) {
        String actName = EventNameMapper.paShowEvent(playableAdModel.playableType);
        logKey(actName);
        HashMap<String, String> adInfoParams = buildAdInfoParams(context, playableAdModel.packageName, playableAdModel.adType);
        adInfoParams.put("__act", actName);
        adInfoParams.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(adInfoParams).log();
    }

    /**
     * Config download events carry only the common params plus __act and __cp_ad_id. No type or
     * model is involved, so the name is fixed.
     */
    public static void trackConfigDownloadOk(Context context, String cpAdId) {
        String actName = EventNameMapper.configDownloadOkEvent();
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        params.put("__act", actName);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    public static void trackConfigDownloadNok(Context context, String cpAdId) {
        String actName = EventNameMapper.configDownloadNokEvent();
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        params.put("__act", actName);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    /**
     * adId is stored as-is under __ad_id, and the event name is the fixed _NEW_PAHT one whatever
     * the ad.
     */
    public static void trackAdDownloadNok(Context context, String adId, String cpAdId) {
        String actName = EventNameMapper.adDownloadNokEvent();
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        params.put("__act", actName);
        params.put("__ad_id", adId);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    /**
     * adIdList is passed through unchanged under __ad_list, so its format is whatever the caller
     * built.
     */
    public static void trackAdList(Context context, String adIdList, String cpAdId) {
        String actName = EventNameMapper.adListEvent();
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        params.put("__act", actName);
        params.put("__ad_list", adIdList);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    /**
     * Named by the given type, like trackAffiliate, with actionType under __pa_action. No model
     * fields are added.
     */
    public static void trackAction(Context context, int type, String actionType, String cpAdId) {
        String actName = EventNameMapper.actionEvent(type);
        logKey(actName);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildCommonParams(context));
        params.put("__act", actName);
        params.put("__pa_action", actionType);
        params.put("__cp_ad_id", cpAdId);
        TrackingHelper.build().setKey(actName).addParams(params).log();
    }

    /**
     * Builds a new map on every call, so each event gets its own map that the caller then extends
     * with event fields. None of its keys overlap those of putModelParams, so the order of the two
     * calls does not matter.
     */
    private static HashMap<String, String> buildCommonParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("__pkg", DeviceInfoHelper.getPackageName(context));
        // String concatenation converts the version code to text, since the map holds only
        // strings.
        params.put("__ver_code", "" + DeviceInfoHelper.getVersionCode(context));
        params.put("__os", "android");
        params.put("__language", DeviceInfoHelper.getLocale(context));
        params.put("__android_id", DeviceInfoHelper.getAId(context));
        params.put("__ver_name", DeviceInfoHelper.getVersionName(context));
        params.put("__model", DeviceInfoHelper.getBuildModel());
        params.put("__brand", DeviceInfoHelper.getBuildBrand());
        params.put("__system_version", DeviceInfoHelper.getBuildVersion());
        params.put("__w", DeviceInfoHelper.getDmWidth(context));
        params.put("__h", DeviceInfoHelper.getDmHeight(context));
        params.put("__install_fb", DeviceInfoHelper.hasFB(context) ? "1" : "0");
        params.put("__sta_token", UpAnalysis.getUserId(context));
        params.put("__gaid", DeviceInfoHelper.getGaid(context));
        params.put("__orientation", DeviceInfoHelper.getOrientation(context));
        // Carries the same CachePaths.SDK_VERSION value that putModelParams puts under
        // __playable_sdk_ver, so events with model fields send it under both keys.
        params.put("__version", CachePaths.SDK_VERSION);
        return params;
    }

    /**
     * Returns an empty map when context is null, so the calling method still logs the event with
     * only __act and __cp_ad_id.
     */
    private static HashMap<String, String> buildAdInfoParams(Context context, String gamePackage, int adType) {
        HashMap<String, String> params = new HashMap<>();
        if (context != null) {
            params.put("__brand", DeviceInfoHelper.getBuildBrand());
            params.put("__modal", DeviceInfoHelper.getBuildModel());
            params.put("__total_ram", String.valueOf(DeviceStats.getTotalRam(context)));
            params.put("__total_rom", String.valueOf(DeviceStats.getTotalRom()));
            params.put("__country", DeviceStats.getCountry(context));
            // Stores the display name of the default locale's language, shown in that same locale,
            // so an en_US default gives "English" and fr_FR gives "français".
            params.put("__language", Locale.getDefault().getDisplayLanguage());
            params.put("__carrier", DeviceStats.getCarrier(context));
            params.put("__ram_remain", String.valueOf(DeviceStats.getAvailableRam(context)));
            params.put("__rom_remain", String.valueOf(DeviceStats.getAvailableRom()));
            params.put("__net_state", DeviceStats.getNetworkState(context));
            params.put("__game_pkg", gamePackage);
            params.put("__ad_pkg", context.getPackageName());
            // Any adType other than 1 is reported as "il": 1 gives "rd", while 0 or 2 give "il".
            params.put("__ad_type", adType == 1 ? "rd" : "il");
            params.put("__time_zone", DeviceStats.getTimeZone());
            params.put("__cur_power", String.valueOf(DeviceStats.getBatteryLevel(context)));
            params.put("__cur_luminance", String.valueOf(DeviceStats.getBrightness(context)));
            params.put("__cur_volume", String.valueOf(DeviceStats.getVolume(context)));
            // Wall-clock milliseconds taken while the map is built, so each event gets its own
            // timestamp.
            params.put("__time", String.valueOf(System.currentTimeMillis()));
            params.put("__version", CachePaths.SDK_VERSION);
        }
        return params;
    }

    /**
     * Writes the model's affiliate key, config version, resource id and package, plus the SDK
     * version and the fixed environment flag "1". resourceId is turned into text with
     * String.valueOf.
     */
    private static void putModelParams(HashMap<String, String> params, PlayableAdModel playableAdModel) {
        params.put("__aff_key", playableAdModel.affkey);
        params.put("__playable_sdk_ver", CachePaths.SDK_VERSION);
        params.put("__playable_env", "1");
        params.put("__playable_config_ver", playableAdModel.configVersion);
        params.put("__resource_id", String.valueOf(playableAdModel.resourceId));
        params.put("__playable_pkg", playableAdModel.packageName);
    }

    private static void logKey(String eventType) {
    }
}

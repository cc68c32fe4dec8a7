/*
 * Maps a numeric playable type to the event key string used for analytics, with one static method
 * per event kind. Types 1 to 4 each get their own name for most events, built from a prefix per
 * type and a suffix per event, and any other type gets the empty string. A few events exist only
 * for some types, two methods collapse the types into pairs, and four take no type at all.
 * PlayableEventTracker uses these names both as the tracking key and as the "__act" parameter.
 */
package unnamed;

class EventNameMapper {

    /**
     * Types 1 to 4 map to the prefixes _NEW_PA, _NEW_PA_IL, _NEW_PAHT and _NEW_PAHT_IL, and the
     * other per-type methods here repeat that scheme; for example, type 3 gives _NEW_PAHT_LOAD.
     * Unknown types return "" rather than null, so callers get a string back without a null check.
     */
    static String loadEvent(int type) {
        switch (type) {
            case 1:
                return "_NEW_PA_LOAD";
            case 2:
                return "_NEW_PA_IL_LOAD";
            case 3:
                return "_NEW_PAHT_LOAD";
            case 4:
                return "_NEW_PAHT_IL_LOAD";
            default:
                return "";
        }
    }

    static String loadOkEvent(int type) {
        switch (type) {
            case 1:
                return "_NEW_PA_LOADOK";
            case 2:
                return "_NEW_PA_IL_LOADOK";
            case 3:
                return "_NEW_PAHT_LOADOK";
            case 4:
                return "_NEW_PAHT_IL_LOADOK";
            default:
                return "";
        }
    }

    static String showEvent(int type) {
        switch (type) {
            case 1:
                return "_NEW_PA_SHOW";
            case 2:
                return "_NEW_PA_IL_SHOW";
            case 3:
                return "_NEW_PAHT_SHOW";
            case 4:
                return "_NEW_PAHT_IL_SHOW";
            default:
                return "";
        }
    }

    /**
     * Only types 1 and 2 have exception names. Types 3 and 4 fall to the default and return "", so
     * trackException passes an empty key for them.
     */
    static String exceptionEvent(int type) {
        switch (type) {
            case 1:
                return "_NEW_PA_EXCEPTION";
            case 2:
                return "_NEW_PA_IL_EXCEPTION";
            default:
                return "";
        }
    }

    static String closeEvent(int type) {
        switch (type) {
            case 1:
                return "_NEW_PA_CLOSE";
            case 2:
                return "_NEW_PA_IL_CLOSE";
            case 3:
                return "_NEW_PAHT_CLOSE";
            case 4:
                return "_NEW_PAHT_IL_CLOSE";
            default:
                return "";
        }
    }

    static String showOkEvent(int type) {
        switch (type) {
            case 1:
                return "_NEW_PA_SHOWOK";
            case 2:
                return "_NEW_PA_IL_SHOWOK";
            case 3:
                return "_NEW_PAHT_SHOWOK";
            case 4:
                return "_NEW_PAHT_IL_SHOWOK";
            default:
                return "";
        }
    }

    /**
     * Reward events are named for types 1 and 3 only, so types 2 and 4 return "", as does any
     * unknown type.
     */
    static String rewardOkEvent(int type) {
        switch (type) {
            case 1:
                return "_NEW_PA_REWARDOK";
            case 3:
                return "_NEW_PAHT_REWARDOK";
            default:
                return "";
        }
    }

    /**
     * Uses the same type coverage as rewardOkEvent: types 1 and 3 are named and every other type
     * is empty.
     */
    static String rewardNotOkEvent(int type) {
        switch (type) {
            case 1:
                return "_NEW_PA_REWARDNOK";
            case 3:
                return "_NEW_PAHT_REWARDNOK";
            default:
                return "";
        }
    }

    static String clickEvent(int type) {
        switch (type) {
            case 1:
                return "_NEW_PA_CLICK";
            case 2:
                return "_NEW_PA_IL_CLICK";
            case 3:
                return "_NEW_PAHT_CLICK";
            case 4:
                return "_NEW_PAHT_IL_CLICK";
            default:
                return "";
        }
    }

    static String baClickEvent(int type) {
        switch (type) {
            case 1:
                return "_NEW_PA_BA_CLICK";
            case 2:
                return "_NEW_PA_IL_BA_CLICK";
            case 3:
                return "_NEW_PAHT_BA_CLICK";
            case 4:
                return "_NEW_PAHT_IL_BA_CLICK";
            default:
                return "";
        }
    }

    static String lastClickEvent(int type) {
        switch (type) {
            case 1:
                return "_NEW_PA_LAST_CLICK";
            case 2:
                return "_NEW_PA_IL_LAST_CLICK";
            case 3:
                return "_NEW_PAHT_LAST_CLICK";
            case 4:
                return "_NEW_PAHT_IL_LAST_CLICK";
            default:
                return "";
        }
    }

    static String replayEvent(int type) {
        switch (type) {
            case 1:
                return "_NEW_PA_REPLAY";
            case 2:
                return "_NEW_PA_IL_REPLAY";
            case 3:
                return "_NEW_PAHT_REPLAY";
            case 4:
                return "_NEW_PAHT_IL_REPLAY";
            default:
                return "";
        }
    }

    /**
     * Uses a separate key family without the _NEW prefix. Types 1 and 2 share _PA_CLICK and types
     * 3 and 4 share _PAHT_CLICK, so the name does not tell 1 from 2 or 3 from 4.
     */
    static String paClickEvent(int type) {
        switch (type) {
            case 1:
            case 2:
                return "_PA_CLICK";
            case 3:
            case 4:
                return "_PAHT_CLICK";
            default:
                return "";
        }
    }

    /**
     * Uses the same pairing as paClickEvent: type 1 or 2 gives _PA_SHOW, and type 3 or 4 gives
     * _PAHT_SHOW.
     */
    static String paShowEvent(int type) {
        switch (type) {
            case 1:
            case 2:
                return "_PA_SHOW";
            case 3:
            case 4:
                return "_PAHT_SHOW";
            default:
                return "";
        }
    }

    /**
     * The config, ad-download and ad-list names take no type and are fixed constants. The config
     * names use the _NEW_PA prefix and the ad names use _NEW_PAHT.
     */
    static String configDownloadOkEvent() {
        return "_NEW_PA_CFG_DLDOK";
    }

    static String adDownloadNokEvent() {
        return "_NEW_PAHT_DLDNOK";
    }

    static String adListEvent() {
        return "_NEW_PAHT_AD_LIST";
    }

    static String configDownloadNokEvent() {
        return "_NEW_PA_CFG_DLDNOK";
    }

    /**
     * Covers types 1 to 4 in full, like loadEvent; for example, type 4 yields _NEW_PAHT_IL_ACTION.
     */
    static String actionEvent(int type) {
        switch (type) {
            case 1:
                return "_NEW_PA_ACTION";
            case 2:
                return "_NEW_PA_IL_ACTION";
            case 3:
                return "_NEW_PAHT_ACTION";
            case 4:
                return "_NEW_PAHT_IL_ACTION";
            default:
                return "";
        }
    }
}

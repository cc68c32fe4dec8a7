/*
 * Holds the title, texts, enabled flag, intent action and icon resource name of a notification
 * action, and carries them across an Android Parcel. writeToParcel writes the six values in a
 * fixed order, and the nested creator reads them back in that same order. Any field that is added
 * or moved must therefore change both methods together.
 */
package com.cybevex.dancing.music;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationAction implements Parcelable {
    private String title;

    private String text;

    private String subText;

    private boolean enabled;

    private String intentAction;

    private String iconResource;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getIntentAction() {
        return intentAction;
    }

    public void setIntentAction(String intentAction) {
        this.intentAction = intentAction;
    }

    public String getIconResource() {
        return iconResource;
    }

    public void setIconResource(String iconResource) {
        this.iconResource = iconResource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTitle());
        dest.writeString(getText());
        dest.writeString(getSubText());
        // The flag travels as the int 1 for true and 0 for false, matching the readInt check in
        // parseParcel.
        dest.writeInt(isEnabled()?1:0);
        dest.writeString(getIntentAction());
        dest.writeString(getIconResource());
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final ActionCreator CREATOR = new ActionCreator();

    static class ActionCreator implements Creator
    {

        @Override
        public Object createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newActionArray(size);
        }

        private ActionCreator() {}

        public NotificationAction parseParcel(Parcel source)
        {
            // Reads must follow the write order exactly; one step out of order shifts every later
            // value into the wrong field.
            NotificationAction action = new NotificationAction();
            action.setTitle(source.readString());
            action.setText(source.readString());
            action.setSubText(source.readString());
            // Any int other than 1 reads back as disabled.
            action.setEnabled(source.readInt()==1);
            action.setIntentAction(source.readString());
            action.setIconResource(source.readString());
            return action;
        }

        /**
         * Gives a typed array of null slots, sized for the framework to fill.
         */
        public NotificationAction[] newActionArray(int size)
        {
            return new NotificationAction[size];
        }

    }
}

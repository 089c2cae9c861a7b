/*
 * Carries a native video ad's display data between components as a Parcelable, and can hook click
 * reporting into the live ad object. The Native-based constructor fills the fields from the ad and
 * from its video controller's string. The Parcel constructor restores them in exactly the order
 * writeToParcel writes them. nativeAd and callbackWrapper are not written, so a restored copy has
 * nativeAd null and registerClickListener does nothing on it. registerClickListener swaps the ad's
 * PkxDataCallBack field for a CallbackWrapper that forwards every callback and also runs the given
 * ClickAction on clicks.
 */
package com.elterio.carp;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.galvotor.CarpError;
import com.galvotor.PkxDataCallBack;
import com.galvotor.entity.strategy.Native;

import java.lang.reflect.Field;

public class NativeAdParcel implements Parcelable {
    private static final String TAG = "NativeAdParcel";
    /**
     * This field is shared by all instances once the first lookup finds it. It comes from the
     * class of whichever ad was hooked first and is reused for later ads.
     */
    public static Field callbackField;

    public long adId;
    public String adTag;
    public String adSocialContext;
    public String adBody;
    public String adIconUrl;
    public String adSource;
    public float starRating;
    public String adCoverImageUrl;
    public String adCallToAction;

    /**
     * Holds a DisplayMode value from 1 to 6, or 0 when the parcel carried -1.
     */
    public int showType = DisplayMode.MODE_FIRST;

    public String videoSessionId;
    public int reservedFlagA;
    public int downloadRetryCount;
    public String videoUrl;
    public String adTitle;
    public int keyMillis;
    public String cachedVideoPath;
    public int placementId;
    public boolean clicked = false;

    public static final class DisplayMode {
        public static final int MODE_FIRST = 1;
        public static final int MODE_SECOND = 2;
        public static final int MODE_THIRD = 3;
        public static final int MODE_FOURTH = 4;
        public static final int MODE_FIFTH = 5;
        public static final int MODE_SIXTH = 6;
        /**
         * Parceled position i maps to mode i+1, e.g. index 0 gives MODE_FIRST (1).
         */
        private static final int[] VALUES = {
                MODE_FIRST, MODE_SECOND, MODE_THIRD, MODE_FOURTH, MODE_FIFTH, MODE_SIXTH
        };

        protected DisplayMode() {
        }

        public static int[] copyValues() {
            // Returns a copy, so a caller who changes the array cannot alter the shared table.
            return VALUES.clone();
        }
    }

    public NativeAdParcel(Native nativeAd, int placementId) {
        // The controller's string must contain at least two parts split by the literal "$$%": part
        // 0 becomes videoSessionId and part 1 becomes videoUrl, e.g. "s1$$%v.mp4". With fewer
        // parts, data[1] throws ArrayIndexOutOfBoundsException. A non-numeric id makes
        // Long.parseLong throw NumberFormatException.
        String source = nativeAd.getVideoController().toString();
        String[] data = source.split("\\$\\$%");
        this.adId = Long.parseLong(nativeAd.getId());
        this.placementId = placementId;
        this.videoSessionId = data[0];
        this.adTitle = nativeAd.getAdTitle();
        this.videoUrl = data[1];
        this.adSocialContext = nativeAd.getAdSocialContext();
        this.adBody = nativeAd.getAdBody();
        this.adIconUrl = nativeAd.getAdIconUrl();
        this.adSource = nativeAd.getAdSource();
        this.starRating = nativeAd.getAdStarRating();
        this.adCoverImageUrl = nativeAd.getAdCoverImageUrl();
        this.adCallToAction = nativeAd.getAdCallToAction();
        this.keyMillis = nativeAd.getVideoController().getKeyMillis();
        this.nativeAd = nativeAd;
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so a change on either side must be
     * mirrored on the other.
     */
    protected NativeAdParcel(Parcel in) {
        this.clicked = false;
        this.adId = in.readLong();
        this.adTitle = in.readString();
        this.adSocialContext = in.readString();
        this.adBody = in.readString();
        this.adIconUrl = in.readString();
        this.adSource = in.readString();
        this.starRating = in.readFloat();
        this.adCoverImageUrl = in.readString();
        this.reservedFlagA = in.readInt();
        this.downloadRetryCount = in.readInt();
        this.adCallToAction = in.readString();
        this.videoUrl = in.readString();
        this.videoSessionId = in.readString();
        this.keyMillis = in.readInt();
        int order = in.readInt();
        // Undoes the write-side mapping: -1 gives 0, and index 2 gives MODE_THIRD (3). An index
        // outside 0..5 throws ArrayIndexOutOfBoundsException.
        this.showType = order == -1 ? 0 : DisplayMode.copyValues()[order];
        this.cachedVideoPath = in.readString();
        this.clicked = in.readByte() != 0;
    }

    public static final Creator<NativeAdParcel> CREATOR = new Creator<NativeAdParcel>() {
        @Override
        public NativeAdParcel createFromParcel(Parcel in) {
            return new NativeAdParcel(in);
        }

        @Override
        public NativeAdParcel[] newArray(int size) {
            return new NativeAdParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public final String buildKey() {
        // Concatenates the two values with no separator, e.g. session "s1" and id 42 give "s142".
        return this.videoSessionId + this.adId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.adId);
        dest.writeString(this.adTitle);
        dest.writeString(this.adSocialContext);
        dest.writeString(this.adBody);
        dest.writeString(this.adIconUrl);
        dest.writeString(this.adSource);
        dest.writeFloat(this.starRating);
        dest.writeString(this.adCoverImageUrl);
        dest.writeInt(this.reservedFlagA);
        dest.writeInt(this.downloadRetryCount);
        dest.writeString(this.adCallToAction);
        dest.writeString(this.videoUrl);
        dest.writeString(this.videoSessionId);
        dest.writeInt(this.keyMillis);
        // Stores showType as a zero-based index and 0 as -1, e.g. showType 3 is written as 2.
        dest.writeInt(this.showType == 0 ? -1 : this.showType - 1);
        dest.writeString(this.cachedVideoPath);
        // The boolean is written as a single byte: 1 for true, 0 for false.
        dest.writeByte((byte) (this.clicked ? 1 : 0));
    }

    /**
     * Set only by registerClickListener, and only when the callback field was found.
     */
    public CallbackWrapper callbackWrapper;
    public Native nativeAd;

    /**
     * Registers the view with the ad first, then replaces the ad's callback. It does nothing when
     * nativeAd is null. Any reflection failure is swallowed, which leaves the view registered but
     * no ClickAction hooked.
     */
    public final void registerClickListener(View view, ClickAction action) {
        if (this.nativeAd == null) {
            return;
        }
        this.nativeAd.registerViewForInteraction(view);
        Field[] fields = this.nativeAd.getClass().getDeclaredFields();
        try {
            // find the ad's callback field once and replace its value with a wrapper that also reports clicks
            if (null == callbackField) {
                for (Field f : fields) {
                    // The declared type must match exactly, and getDeclaredFields searches only
                    // the ad's own class, not inherited fields.
                    if (PkxDataCallBack.class.equals(f.getType())) {
                        callbackField = f;
                        break;
                    }
                }
            }
            if (callbackField != null) {
                callbackField.setAccessible(true);
                // Calling this twice on the same ad reads an earlier wrapper as the delegate. The
                // wrappers then nest, so both ClickActions fire on a click.
                PkxDataCallBack delegate = (PkxDataCallBack) callbackField.get(nativeAd);
                this.callbackWrapper = new CallbackWrapper(delegate, action);
                callbackField.set(nativeAd, callbackWrapper);
            }
        } catch (Exception e) {
        }
    }

    public interface ClickAction {
        void onTriggered();
    }

    /**
     * Forwards each callback to delegate when it is non-null. onClick also runs clickAction after
     * the delegate.
     */
    public static final class CallbackWrapper extends PkxDataCallBack {
        public ClickAction clickAction;
        public PkxDataCallBack delegate;

        public CallbackWrapper(PkxDataCallBack delegate, ClickAction action) {
            this.delegate = delegate;
            clickAction = action;
        }

        @Override
        public final void onLoaded(Native result) {
            if (delegate != null) {
                delegate.onLoaded(result);
            }
        }

        @Override
        public final void onError(CarpError error) {
            if (delegate != null) {
                delegate.onError(error);
            }
        }

        @Override
        public final void onClick() {
            if (delegate != null) {
                delegate.onClick();
            }
            if (clickAction != null) {
                clickAction.onTriggered();
            }
        }
    }
}

/*
 * Describes the video attributes of an ad request and turns them into a Gson JsonObject. Callers
 * create a Builder with the mime list, chain setters, and call build, which copies the builder's
 * values into a new Video. The Placement enum is reduced to its integer code at build time, so
 * Video holds only ints and arrays, which toJsonObject writes under short keys.
 */
package com.valvilio.rmp.mobile.openrtb.videoad;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Used to provide OpenRTB Video ad specific attributes
 */
public class Video {

	/**
	 * Video Answer types
	 */
	public static final int VAST_1_0 = 1;
	public static final int VAST_2_0 = 2;
	public static final int VAST_3_0 = 3;
	public static final int VAST_1_0_WRAPPER = 4;
	public static final int VAST_2_0_WRAPPER = 5;
	public static final int VAST_3_0_WRAPPER = 6;
	public static final int VAST_4_0 = 7;
	public static final int VAST_4_0_WRAPPER = 8;
	public static final int DAAST_1_0 = 9;
	public static final int DAAST_1_0_WRAPPER = 10;

	public static final String VIDEO_KEY = "video";

	/**
	 * Supported mime types eg "video/mp2t", "video/x-flv", "video/mp4", "application/x-shockwave-flash", "video/ogg", "video/webm", "video/x-ms-wmv".
	 */
	private String[] mimes = new String[0];

	/**
	 * Minimum video ad Duration in  seconds
	 */
	private int minDuration;

	/**
	 * Maximum video ad Duration in  seconds
	 */
	private int maxDuration;

	/**
	 * Array of supported video protocols supplied by client
	 */
	private int[] protocols = new int[0];

	/**
	 * Video width in display independent  pixels
	 */
	private int width;

	/**
	 * Video height in display independent  pixels
	 */
	private int height;

	/**
	 * Placement type for the impression. Refer to Placement enum for possible values.
	 */
	private int placement;

	/**
	 * Codes are not contiguous (1, 2, 5); build reads value rather than ordinal, so the gaps reach
	 * the JSON as written.
	 */
	public enum Placement {

		IN_STREAM(1),
		BANNER(2),
		INTERSTITIAL(5);

		public final int value;

		Placement(final int value) {
			this.value = value;
		}

	}

	/**
	 * Private, so a Video is obtained only through Builder.build.
	 */
	private Video() {
	}

	/**
	 * Every field is written even when zero, so unset width, height, durations or placement appear
	 * as 0 rather than being left out.
	 */
	public JsonObject toJsonObject() {
		JsonObject result = new JsonObject();

		result.addProperty("w", width);
		result.addProperty("h", height);
		result.addProperty("minduration", minDuration);
		result.addProperty("maxduration", maxDuration);
		result.addProperty("placement", placement);

		JsonArray protocolsArray = new JsonArray();

		// The arrays start empty, so an untouched builder yields an empty JSON array; mimes and
		// protocols must not be null here, since the enhanced for loop over a null array throws
		// NullPointerException.
		for (int protocol : protocols) {
			protocolsArray.add(protocol);
		}

		result.add("protocols", protocolsArray);

		JsonArray mimesArray = new JsonArray();

		for (String mime : mimes) {
			mimesArray.add(mime);
		}

		result.add("mimes", mimesArray);

		return result;
	}

	/**
	 * Builder layer added to facilitate the use of required parameters in
	 * forming the Video object.
	 */
	public static class Builder {
		/**
		 * Supported mime types eg "video/mp2t", "video/x-flv", "video/mp4", "application/x-shockwave-flash", "video/ogg", "video/webm", "video/x-ms-wmv".
		 */
		private String[] mimes = new String[0];

		/**
		 * Minimum video ad Duration in  seconds
		 */
		private int minDuration;

		/**
		 * Maximum video ad Duration in  seconds
		 */
		private int maxDuration;

		/**
		 * Array of supported video protocols supplied by client
		 */
		private int[] protocols = new int[0];

		/**
		 * Video width in display independent  pixels
		 */
		private int width;

		/**
		 * Video height in display independent  pixels
		 */
		private int height;

		/**
		 * Placement type for the impression. Refer to Placement enum for possible values.
		 */
		private Placement placement;

		/**
		 * Hidden so that a Builder always starts from a caller-supplied mimes array.
		 */
		private Builder() {
		}

		/**
		 * The array is stored by reference and passed on unchanged by build, so later edits to the
		 * caller's array show up in the JSON.
		 */
		public Builder(String[] mimes) {
			this.mimes = mimes;
		}

		public Builder setMimes(String[] mimes) {
			this.mimes = mimes;
			return this;
		}

		public Builder setMinDuration(int minDuration) {
			this.minDuration = minDuration;

			return this;
		}

		public Builder setMaxDuration(int maxDuration) {
			this.maxDuration = maxDuration;

			return this;
		}

		public Builder setProtocols(int[] protocols) {
			this.protocols = protocols;
			return this;
		}

		public Builder setWidth(int width) {
			this.width = width;

			return this;
		}

		public Builder setHeight(int height) {
			this.height = height;

			return this;
		}

		public Builder setStartDelay(int startDelay) {
			// Start delay is not supported; the value is ignored
			return this;
		}

		public Builder setPlacement(Placement placement) {
			this.placement = placement;

			return this;
		}

		/**
		 * A null placement becomes 0; for example, INTERSTITIAL becomes 5. The builder is not
		 * reset, so repeated calls produce separate Video objects that share the same arrays.
		 */
		public Video build() {
			int placement = 0;

			if (this.placement != null) {
				placement = this.placement.value;
			}

			Video video = new Video();
			video.mimes = mimes;
			video.minDuration = minDuration;
			video.maxDuration = maxDuration;
			video.protocols = protocols;
			video.width = width;
			video.height = height;
			video.placement = placement;
			return video;
		}
	}

}

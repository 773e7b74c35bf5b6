/*
 * Turns a raw camera parameter value, such as an antibanding, color effect, flash, focus, scene or
 * white balance mode name, into display text from the app's string resources. One static method
 * tests the input against fixed literal values in a single if-else chain and swaps in the matching
 * resource text. Nothing is cached or shared between calls. Each call looks the resource up again
 * through the given Context, so the text follows that Context's current resources and locale. The
 * comments inside the chain only mark which parameter group a run of literals belongs to; the
 * groups are not tested separately, and unknown values are passed back as given.
 */
package jp.peldevo.android.nosoundcamera;

import android.content.Context;

/**
 * Holds no fields and its one method is static, so it is used without creating an instance.
 */
public class NSCameraParameterItem {
	/**
	 * Compares strItem with String.equals, so matching is exact and case-sensitive: "Auto" or
	 * "50Hz" fall through unchanged. Only the first branch whose literal matches runs. Where the
	 * same word is listed under several groups, the order of the tests decides which resource
	 * string comes back; for example, "auto" stops at its first test, which is in the antibanding
	 * group. A null strItem throws NullPointerException at the first equals call, and an empty
	 * string matches nothing and comes back empty. context is only used once a branch matches.
	 */
	public static String getString(Context context, String strItem) {
		// [*]antibanding
		if (strItem.equals("50hz"))
			strItem = context.getString(R.string.camera_parameter_antibanding_50hz);
		else if (strItem.equals("60hz"))
			strItem = context.getString(R.string.camera_parameter_antibanding_60hz);
		else if (strItem.equals("auto"))
			strItem = context.getString(R.string.camera_parameter_antibanding_auto);
		else if (strItem.equals("off"))
			strItem = context.getString(R.string.camera_parameter_antibanding_off);
		// [*]color_effects
		else if (strItem.equals("aqua"))
			strItem = context.getString(R.string.camera_parameter_effect_aqua);
		else if (strItem.equals("blackboard"))
			strItem = context.getString(R.string.camera_parameter_effect_blackboard);
		else if (strItem.equals("mono"))
			strItem = context.getString(R.string.camera_parameter_effect_mono);
		else if (strItem.equals("negative"))
			strItem = context.getString(R.string.camera_parameter_effect_negative);
		else if (strItem.equals("none"))
			strItem = context.getString(R.string.camera_parameter_effect_none);
		else if (strItem.equals("posterize"))
			strItem = context.getString(R.string.camera_parameter_effect_posterize);
		else if (strItem.equals("sepia"))
			strItem = context.getString(R.string.camera_parameter_effect_sepia);
		else if (strItem.equals("solarize"))
			strItem = context.getString(R.string.camera_parameter_effect_solarize);
		else if (strItem.equals("whiteboard"))
			strItem = context.getString(R.string.camera_parameter_effect_whiteboard);
		// [*]flash_modes
		else if (strItem.equals("auto"))
			strItem = context.getString(R.string.camera_parameter_flash_mode_auto);
		else if (strItem.equals("off"))
			strItem = context.getString(R.string.camera_parameter_flash_mode_off);
		else if (strItem.equals("on"))
			strItem = context.getString(R.string.camera_parameter_flash_mode_on);
		else if (strItem.equals("red-eye"))
			strItem = context.getString(R.string.camera_parameter_flash_mode_red_eye);
		else if (strItem.equals("torch"))
			strItem = context.getString(R.string.camera_parameter_flash_mode_torch);
		// [*]focus_modes
		else if (strItem.equals("auto"))
			strItem = context.getString(R.string.camera_parameter_focus_mode_auto);
		else if (strItem.equals("continuous-picture"))
			strItem = context.getString(R.string.camera_parameter_focus_mode_continuous_picture);
		else if (strItem.equals("continuous-video"))
			strItem = context.getString(R.string.camera_parameter_focus_mode_continuous_video);
		else if (strItem.equals("continuous-capture"))
			strItem = context.getString(R.string.camera_parameter_focus_mode_continuous_capture);
		else if (strItem.equals("face-detection"))
			strItem = context.getString(R.string.camera_parameter_focus_mode_face_detection);
		else if (strItem.equals("edof"))
			strItem = context.getString(R.string.camera_parameter_focus_mode_edof);
		else if (strItem.equals("fixed"))
			strItem = context.getString(R.string.camera_parameter_focus_mode_fixed);
		else if (strItem.equals("infinity"))
			strItem = context.getString(R.string.camera_parameter_focus_mode_infinity);
		else if (strItem.equals("macro"))
			strItem = context.getString(R.string.camera_parameter_focus_mode_macro);
		// [*]scene_modes
		else if (strItem.equals("action"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_action);
		else if (strItem.equals("auto"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_auto);
		else if (strItem.equals("barcode"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_barcode);
		else if (strItem.equals("beach"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_beach);
		else if (strItem.equals("candlelight"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_candlelight);
		else if (strItem.equals("fireworks"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_fireworks);
		else if (strItem.equals("landscape"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_landscape);
		else if (strItem.equals("night"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_night);
		else if (strItem.equals("night-portrait"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_night_portrait);
		else if (strItem.equals("party"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_party);
		else if (strItem.equals("portrait"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_portrait);
		else if (strItem.equals("portrait-illumi"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_portrait_illumi);
		else if (strItem.equals("portrait-landscape"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_portrait_landscape);
		else if (strItem.equals("snow"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_snow);
		else if (strItem.equals("sports"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_sports);
		else if (strItem.equals("steadyphoto"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_steadyphoto);
		else if (strItem.equals("sunset"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_sunset);
		else if (strItem.equals("theatre"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_theatre);
		else if (strItem.equals("backlit"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_backlit);
		else if (strItem.equals("backlight"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_backlight);
		else if (strItem.equals("letter"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_letter);
		else if (strItem.equals("high-sensitivity"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_high_sensitivity);
		else if (strItem.equals("pet"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_pet);
		else if (strItem.equals("cooking"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_cooking);
		else if (strItem.equals("asd"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_asd);
		else if (strItem.equals("auto-detection"))
			strItem = context.getString(R.string.camera_parameter_scene_mode_auto_detection);
		// [*]whitebalance
		else if (strItem.equals("auto"))
			strItem = context.getString(R.string.camera_parameter_white_balance_auto);
		else if (strItem.equals("cloudy-daylight"))
			strItem = context.getString(R.string.camera_parameter_white_balance_cloudy_daylight);
		else if (strItem.equals("daylight"))
			strItem = context.getString(R.string.camera_parameter_white_balance_daylight);
		else if (strItem.equals("fluorescent"))
			strItem = context.getString(R.string.camera_parameter_white_balance_fluorescent);
		else if (strItem.equals("incandescent"))
			strItem = context.getString(R.string.camera_parameter_white_balance_incandescent);
		else if (strItem.equals("shade"))
			strItem = context.getString(R.string.camera_parameter_white_balance_shade);
		else if (strItem.equals("twilight"))
			strItem = context.getString(R.string.camera_parameter_white_balance_twilight);
		else if (strItem.equals("warm-fluorescent"))
			strItem = context.getString(R.string.camera_parameter_white_balance_warm_fluorescent);

		// Returns either the resource text that replaced the input or the untouched input, so a
		// caller cannot tell from the result alone whether a match was found; for example "vivid"
		// comes back as "vivid", while "sepia" comes back as whatever
		// camera_parameter_effect_sepia holds for the current resources.
		return(strItem);
	}

}

/*
 * Maps a numeric result code to a localized message from the app's string resources, read through
 * the shared context. Any code without text gives null, so callers must handle a null message.
 */
package com.telberix.agreement.failmsg;

import com.telberix.agreement.R;
import com.telberix.agreement.utils.ContextUtils;

public class ErrorCodeStringUtils {
	public static String errorCodeToString(int cmd) {
		switch (cmd) {
		case 11:
			return null;
		case 122:
		case 123:
		case 124:
		case 160:
			return null;
		case 161:
			return ContextUtils.getContext().getString(R.string.RET_ELOGIN_ERROR);
		case 162:
		case 163:
			return null;
		case 180:
			return ContextUtils.getContext().getString(R.string.RET_ELOGIN_VCODE_ERROR);
		case 181:
			return ContextUtils.getContext().getString(R.string.RET_ESMS_CODE_TIMEOUT);
		case 182:
		case 183:
			return null;
		case 184:
			return ContextUtils.getContext().getString(R.string.RET_ECHANGEPASS_SAME);
		case 185:
			return ContextUtils.getContext().getString(R.string.RET_ECHANGEPASS_OLDPASS_ERROR);
		case 188:
			return ContextUtils.getContext().getString(R.string.PHONE_NUMBER_2);
		case 200:
			return ContextUtils.getContext().getString(R.string.RET_EBINDCID_NOT_EXIST);
		}
		// Unlisted codes, such as 0 or 500, fall through to null, the same as the explicitly
		// listed codes 11, 122 to 124, 160, 162, 163, 182 and 183.
		return null;
	}
}

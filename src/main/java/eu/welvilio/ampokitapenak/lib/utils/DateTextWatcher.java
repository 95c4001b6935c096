package eu.welvilio.ampokitapenak.lib.utils;

import android.text.Editable;
import android.text.TextWatcher;

// complete the date format yyyy-mm-dd with '-' characters, when user is writting
public class DateTextWatcher implements TextWatcher {
	
	private boolean isWritting;

	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// when erasing symbol, 'before' parameter will be greater then count.
		isWritting = before < count;
	}

	@Override
	public void afterTextChanged(Editable s) {
		int txtLen = s.length();
		
		// At length 4 or 7, typing appends a dash, so "1234" becomes "1234-". Erasing down to
		// those lengths also removes the digit before the dash.
		switch(txtLen) {
			case 4:
			case 7:
				if(isWritting)
					s.append("-");
				else
					s.delete(txtLen-1, txtLen);
				break;
			
			default:
				// remove extra chars
				if(txtLen > 10)
					s.delete(txtLen-1, txtLen);
		}
	}

}

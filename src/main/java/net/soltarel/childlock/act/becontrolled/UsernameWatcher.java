/*
 * Enables the registration screen's button only while its name field holds text other than
 * whitespace.
 */
package net.soltarel.childlock.act.becontrolled;

import android.text.Editable;
import android.text.TextWatcher;

final class UsernameWatcher implements TextWatcher {
	final RegisterActivity activity;

	UsernameWatcher(RegisterActivity _activity)
    {
    	activity = _activity;
    }

	@Override
	public final void afterTextChanged(Editable editable)
	{
		// Trimming makes input of only spaces, such as "   ", count as empty, which disables the
		// button.
		String s = editable.toString().trim();
		if(s.length() > 0)
			activity.registerBtn.setEnabled(true);
		else
			activity.registerBtn.setEnabled(false);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}

package com.selsaria.hoholive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.selsaria.GameEmpireUniverse.AnySDK.downjoy.R;

/**
 * The text-input screen that GameEmpireUniverse.showInput opens for a result. The typed text goes
 * back in the "_GameInputValue" extra, which GameEmpireUniverse.onActivityResult hands to native.
 */
public class InputViewActivity extends Activity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_view);

		final EditText editValue = findViewById(R.id.input_value);
		editValue.setText(getIntent().getStringExtra("_GameInputValue"));

		// "password" hides the text and "number" takes digits; anything else is plain text.
		String editType = getIntent().getStringExtra("_GameInputType");
		if("password".equals(editType))
		{
			editValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else if("number".equals(editType))
		{
			editValue.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else
		{
			editValue.setInputType(InputType.TYPE_CLASS_TEXT);
		}

		findViewById(R.id.input_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("_GameInputValue", editValue.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	public static native String androidNotify(final String androidKey, final String result);
}

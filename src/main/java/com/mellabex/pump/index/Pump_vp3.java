/*
 * Shows a fixed VIP membership notice with service phone numbers; its back label switches the
 * static pager in PumpActivity to page 0 instead of finishing.
 */
package com.mellabex.pump.index;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellabex.pump.R;

public class Pump_vp3 extends Activity{

	TextView at_left,txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_pump6);
		at_left = (TextView)findViewById(R.id.at_left);
		txt = (TextView)findViewById(R.id.vp3_txt);
		txt.setText("办理VIP尊贵会员，享受更多特权，请致电000-00000001或000-00000002客服协助您办理。");
		at_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the static pager field directly, so PumpActivity must have set it before
				// this tap.
				PumpActivity.pa_vp.setCurrentItem(0);
			}
		});
	}

}

package com.mellabex.pump.chance;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.mellabex.pump.R;

/** Host of the opportunities tab: ChanceFm in ca_l, where ReleaseFm replaces it. */
public class ChanceFragment extends FragmentActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_chance);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// ca_l starts empty here, so the fragment is added rather than replaced.
		ft.add(R.id.ca_l, new ChanceFm());
		ft.commit();
	}
}

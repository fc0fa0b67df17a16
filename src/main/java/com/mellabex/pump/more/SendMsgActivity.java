/*
 * Lets the user type a message and hands it to an SMS app. The number comes from the launching
 * intent's "phone" extra, and the send button opens an ACTION_SENDTO smsto: intent with the text
 * as sms_body.
 */
package com.mellabex.pump.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mellabex.pump.R;

public class SendMsgActivity extends Activity {
	private Button send;
	private EditText et;
	String phone;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_sendmessage);
		phone = getIntent().getStringExtra("phone");
		et = (EditText) findViewById(R.id.etmsg);
		send = (Button) findViewById(R.id.btn_sendmsg);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("smsto:" + phone);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				// The text is read when the button is clicked, so any edits made before pressing
				// send are included.
				it.putExtra("sms_body", et.getText().toString());
				startActivity(it);
			}
		});
	}

}

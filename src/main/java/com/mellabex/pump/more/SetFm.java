/*
 * Runs a settings screen, hosted by a MoreFragment activity, that switches between a settings
 * list, a profile form, a friend panel and a phone address book. A single click listener, af_ocl,
 * dispatches every button by view id. Network calls run on new Threads and report back through
 * messageHandler with numeric message codes; the handler then updates the views. The avatar flow
 * goes camera or album, then the system crop activity, then shrink, save to the cache directory
 * and upload. Request codes 1, 2 and 3 chain those steps through onActivityResult. The profile is
 * downloaded when ResolvingJSON.userid is non-empty and is submitted as a ten-item list, while the
 * address book reads device contacts into the shared User.contacts list and asks the server which
 * numbers belong to users.
 */
package com.mellabex.pump.more;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.pump.R;
import com.mellabex.pump.adapter.AddressbookAdapter;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.PPApplication;
import com.mellabex.pump.index.LoginFm;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.AsyncLoadImage;
import com.mellabex.pump.util.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widgets are kept as fields so that af_ocl, messageHandler and the worker callbacks all reach the
 * same views; the host activity must be a MoreFragment, or the cast in onCreateView throws
 * ClassCastException.
 */
public class SetFm extends Fragment
{
	private MoreFragment more;

	/**
	 * 标题栏（设置）
	 */
	private TextView af_left, af_center, trash, update;

	private Button ivset, ivpersonal, ivfriend, ivaddressbook;

	private LinearLayout l_set1, right_l, l_addressbook;

	private RadioGroup check_rg;

	private RelativeLayout rl_friend;

	private ScrollView scrollView;

	/**
	 * data holds the last server reply stored by getphone_run, check_run or personaldata_run;
	 * chose is the "0" or "1" picked in check_rg and sent by check_run.
	 */
	private String data, chose;

	private ListView ab_lv;

	private AddressbookAdapter ab_adapter;

	private List<String> procure_list;

	/**
	 * Profile values in the order forPersonaldata builds them; personaldata_run sends this list.
	 */
	private List<String> list = new ArrayList<String>();

	/**
	 * Parsed profile from the server, read by index in matchPersonaldata.
	 */
	private List<String> getpersonal_list = new ArrayList<String>();

	/**
	 * Columns read from the contacts provider; each *_INDEX constant below must equal its column's
	 * position in this array, since getContacts reads cursor values by index.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	FragmentManager fragmentManager;

	FragmentTransaction fragmentTransaction;

	private Timer timer;

	Bitmap photo;

	Button exit, Photoalbum, Photograph;

	/**
	 * Name and full path of the avatar image: set by getPicFromCapture or the album branch of
	 * onActivityResult, then reset to the cache copy in setPicToView, which image_run uploads.
	 * Being static, they are shared by every instance and readable from other classes.
	 */
	public static String imagenames, Filename;

	private LinearLayout l_imgset;

	private LinearLayout l_post, l_company;

	private TextView post1, post2, post3, post4;

	private TextView type1, type2, type3, type4, type5;

	private Button btnclear, btnsumbit;

	private EditText etname, etcompany, etposition, etschool, etemail, etaddress;

	/**
	 * Last chosen post and company type; forPersonaldata overwrites both from the labels before
	 * submitting.
	 */
	private String post, companytype;

	private AsyncLoadImage asyncLoadImage;

	private TextView tvpost, tvcompanytype, tvphone;

	/**
	 * all is the '|'-joined list of contact numbers built by getPhone for getphone_run; the other
	 * strings hold the form values read in forPersonaldata.
	 */
	String all, name = "", phone = "", company = "", position = "", school = "", email = "", address = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.a_set, null);
		// Throws ClassCastException if the host activity is not a MoreFragment.
		more = (MoreFragment) getActivity();

		trash = (TextView) v.findViewById(R.id.chat_delete);
		update = (TextView) v.findViewById(R.id.chat_update);
		trash.setOnClickListener(af_ocl);
		update.setOnClickListener(af_ocl);

		af_left = (TextView) v.findViewById(R.id.at_left);
		af_center = (TextView) v.findViewById(R.id.at_center);
		af_center.setText("设置");

		ivset = (Button) v.findViewById(R.id.ivset1);
		scrollView = (ScrollView) v.findViewById(R.id.sv);
		check_rg = (RadioGroup) v.findViewById(R.id.as_rgchecking);
		l_set1 = (LinearLayout) v.findViewById(R.id.l_set1);

		ivpersonal = (Button) v.findViewById(R.id.ivpersonal);
		ivfriend = (Button) v.findViewById(R.id.ivfriend);
		ivaddressbook = (Button) v.findViewById(R.id.ivaddressbook);

		l_addressbook = (LinearLayout) v.findViewById(R.id.l_addressbook);
		rl_friend = (RelativeLayout) v.findViewById(R.id.rl_friend);
		right_l = (LinearLayout) v.findViewById(R.id.right_l);

		// Binds the profile form and may start the profile download, whose reply arrives later as
		// message 4.
		setPersonaldata(v);

		// The adapter shows the shared User.contacts list; getContacts refills that list and
		// message 5 pushes it back into the adapter.
		ab_adapter = new AddressbookAdapter(getActivity(), User.contacts);
		ab_lv = (ListView) v.findViewById(R.id.ab_lv);
		ab_lv.setAdapter(ab_adapter);
		ab_lv.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id)
			{
				// The SMS listener is set on the row's image only when the row is clicked. Tapping
				// the image opens SMS only after that row click, and only for a contact who is not
				// a user (AddressbookAdapter.mark holds the last row drawn, not this one).
				ImageView iv = (ImageView) view.findViewById(R.id.abitem_iv);
				iv.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (!ResolvingJSON.list.contains(User.contacts.get(position).getMobile()))
						{
							Uri uri = Uri.parse("smsto:" + User.contacts.get(position).getMobile());
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);
							startActivity(it);
						}
					}
				});
			}
		});

		ivset.setOnClickListener(af_ocl);
		ivpersonal.setOnClickListener(af_ocl);
		ivaddressbook.setOnClickListener(af_ocl);
		ivfriend.setOnClickListener(af_ocl);
		af_left.setOnClickListener(af_ocl);

		// Each change of the checked button starts one check_run thread posting LoginFm.phone with
		// chose, and the reply shows a success or failure toast; checked ids other than rg_choose0
		// and rg_choose1 do nothing.
		check_rg.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
				case R.id.rg_choose0:
					chose = "0";
					new Thread(check_run).start();
					break;
				case R.id.rg_choose1:
					chose = "1";
					new Thread(check_run).start();
					break;
				}
			}
		});

		return v;

	}

	/**
	 * Description: 通讯录获取
	 */
	private void getContacts()
	{
		// Clearing first makes a second call rebuild the list instead of appending duplicates.
		User.contacts.clear();
		ContentResolver resolver = getActivity().getContentResolver();
		// No selection or sort order, so every phone row is read and a contact with two numbers
		// yields two entries.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null)
		{
			while (phoneCursor.moveToNext())
			{
				// 获得手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX).replaceAll(" ", "");

				// Spaces are stripped before this check, so "138 0000 0000" becomes "13800000000"
				// and a number made only of spaces is skipped.
				if (!TextUtils.isEmpty(phoneNumber))
				{
					// 获得联系人姓名
					String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					User contact = new User();
					contact.setMobile(phoneNumber);
					contact.setName(contactName);
					L.Debug(contactName, phoneNumber);
					User.contacts.add(contact);
				}
			}
			// getPhone runs while the cursor is still open; it reads only User.contacts, and the
			// server lookup it starts continues after the close.
			getPhone();
			phoneCursor.close();
		}
	}

	/**
	 * 获取联系人的电话号
	 */
	private void getPhone()
	{
		// This local list shadows the field list, which holds profile data and is left untouched.
		ArrayList<String> list = new ArrayList<String>();

		for (int i = 0; i < User.contacts.size(); i++)
		{
			list.add(User.contacts.get(i).getMobile());
		}
		// For numbers 13800000000 and 13900000000, toString gives "[13800000000, 13900000000]" and
		// the replaces turn it into "13800000000|13900000000"; an empty contact list gives "". Any
		// comma or bracket inside a number is changed the same way.
		all = list.toString();
		all = all.replace("[", "");
		all = all.replace("]", "");
		all = all.replace(",", "|");
		all = all.replace(" ", "");
		// The lookup runs off the calling thread; the address book redraws only when getphone_run
		// sends message 5.
		new Thread(getphone_run).start();
	}

	Runnable getphone_run = new Runnable()
	{

		@Override
		public void run()
		{
			// Sends the joined numbers in all and keeps the reply in the shared data field.
			data = NetRequest.postRequestGetphone(all);
			try
			{
				JSONObject jo = new JSONObject(data);
				// optString yields "" when "response" is absent, so only an explicit "false" stops
				// the update; any exception, such as a reply that is not JSON, is printed and no
				// message is sent.
				String result = jo.optString("response");
				Log.i("result", result);
				if (!result.equals("false"))
				{
					// Parsing updates ResolvingJSON state, including the list the row click
					// checks, before message 5 redraws the list.
					ResolvingJSON.ResolvingJSONforgetPhone(data);
					messageHandler.sendEmptyMessage(5);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * 个人材料设置
	 */
	private void setPersonaldata(View v)
	{
		l_imgset = (LinearLayout) v.findViewById(R.id.a_bottom);
		Photoalbum = (Button) v.findViewById(R.id.Photoalbum);
		Photograph = (Button) v.findViewById(R.id.Photograph);
		exit = (Button) v.findViewById(R.id.exit);

		Photoalbum.setOnClickListener(af_ocl);
		Photograph.setOnClickListener(af_ocl);
		exit.setOnClickListener(af_ocl);

		iv_addphoto = (ImageView) v.findViewById(R.id.iv_addphoto);
		etname = (EditText) v.findViewById(R.id.etname);
		tvphone = (TextView) v.findViewById(R.id.etphone);
		// The phone label comes from the login and is read back as the phone value on submit.
		tvphone.setText(LoginFm.phone);
		etcompany = (EditText) v.findViewById(R.id.etcompany);
		etposition = (EditText) v.findViewById(R.id.etposition);
		etschool = (EditText) v.findViewById(R.id.etschool);
		etemail = (EditText) v.findViewById(R.id.etemail);
		etaddress = (EditText) v.findViewById(R.id.etaddress);
		tvpost = (TextView) v.findViewById(R.id.tvpost);
		tvcompanytype = (TextView) v.findViewById(R.id.tvcompanytype);
		l_post = (LinearLayout) v.findViewById(R.id.l_post);
		l_company = (LinearLayout) v.findViewById(R.id.l_companytype);
		btnsumbit = (Button) v.findViewById(R.id.data_ok);
		btnclear = (Button) v.findViewById(R.id.data_clear);

		post1 = (TextView) v.findViewById(R.id.post1);
		post2 = (TextView) v.findViewById(R.id.post2);
		post3 = (TextView) v.findViewById(R.id.post3);
		post4 = (TextView) v.findViewById(R.id.post4);

		type1 = (TextView) v.findViewById(R.id.tvcompanytype1);
		type2 = (TextView) v.findViewById(R.id.tvcompanytype2);
		type3 = (TextView) v.findViewById(R.id.tvcompanytype3);
		type4 = (TextView) v.findViewById(R.id.tvcompanytype4);
		type5 = (TextView) v.findViewById(R.id.tvcompanytype5);

		// Only a logged-in user (non-empty userid) downloads the profile; the reply fills this
		// form through message 4 and matchPersonaldata.
		if (!ResolvingJSON.userid.equals(""))
		{
			new Thread(getpersonaldata_run).start();
		}

		post1.setOnClickListener(af_ocl);
		post2.setOnClickListener(af_ocl);
		post3.setOnClickListener(af_ocl);
		post4.setOnClickListener(af_ocl);
		type1.setOnClickListener(af_ocl);
		type2.setOnClickListener(af_ocl);
		type3.setOnClickListener(af_ocl);
		type4.setOnClickListener(af_ocl);
		type5.setOnClickListener(af_ocl);

		btnsumbit.setOnClickListener(af_ocl);
		btnclear.setOnClickListener(af_ocl);
		tvpost.setOnClickListener(af_ocl);
		tvcompanytype.setOnClickListener(af_ocl);
		iv_addphoto.setOnClickListener(af_ocl);
	}

	/**
	 * 拍照
	 */
	private void getPicFromCapture()
	{
		try
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// A new random name each time, so a new photo never overwrites an earlier one; both
			// statics must still hold when request 1 returns.
			imagenames = UUID.randomUUID() + ".jpg";
			Filename = Environment.getExternalStorageDirectory() + "/" + imagenames;
			// EXTRA_OUTPUT makes the camera write the full image to this file, which is why
			// request 1 reads Filename rather than the returned Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Filename)));
			startActivityForResult(intent, 1);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 相册中选择图片
	 */
	private void getPicFromContent()
	{
		try
		{
			Intent album = new Intent(Intent.ACTION_GET_CONTENT);
			album.setType("image/*");
			// Request code 2 leads to the album branch; with no app to pick images, the exception
			// is swallowed and nothing happens.
			startActivityForResult(album, 2);
		} catch (ActivityNotFoundException e)
		{

		}
	}// end getPicFromContent

	/**
	 * 头像设置
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes: 1 camera, 2 album, 3 crop; the first two each feed startPhotoZoom, whose
		// result comes back as 3.
		if (requestCode == 1)
		{
			// Cancelled, or the process was restarted while the camera was open (Filename lost):
			// there is no photo to crop.
			if (resultCode == Activity.RESULT_OK && Filename != null)
			{
				File temp = new File(Filename);
				startPhotoZoom(Uri.fromFile(temp));
			}
		} else if (requestCode == 2)
		{
			// A cancelled pick returns null data and ends here.
			if (data != null)
			{
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };

				// 好像是android多媒体数据库的封装接口
				Cursor cursor = getActivity().managedQuery(uri, proj, null, null, null);
				if (cursor != null)
				{
					// 按我个人理解 这个是获得用户选择的图片的索引值
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头
					if (cursor.getCount() > 0)
					{
						if (cursor.moveToFirst())
						{
							// 最后根据索引值获取图片路径
							Filename = cursor.getString(column_index);
							String alltype = Filename == null ? "" : Filename;
							// For "/sdcard/DCIM/IMG_1.jpg" this gives "IMG_1.jpg", then ".jpg",
							// then imagenames becomes "<millis>.jpg". A file name without a dot,
							// or no path, gives "<millis>".
							String type = alltype.substring(alltype.lastIndexOf("/") + 1);
							type = type.contains(".") ? type.substring(type.indexOf(".")) : "";
							imagenames = System.currentTimeMillis() + type;
							startPhotoZoom(data.getData());
						}
					}
				}
			}
		} else if (requestCode == 3)
		{
			// Crop result: null data, as on cancel, skips saving and uploading.
			if (data != null)
				try
				{
					setPicToView(data);
				} catch (IOException e)
				{
					e.printStackTrace();
				}

		} else
		{
			// Any other request code finishes the host activity.
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片（1:1，100x100）
	 */
	private void startPhotoZoom(Uri uri)
	{
		// Asks the system crop activity for a square 100x100 bitmap; with return-data true it
		// comes back inside the result Intent as the "data" extra, which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		try
		{
			// Request code 3 sends the cropped result to setPicToView.
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException e)
		{
			// No app can crop: the photo is not used.
		}
	}

	/**
	 * 保存裁剪后的头像、显示并上传
	 */
	private void setPicToView(Intent picdata) throws IOException
	{
		Bundle extras = picdata.getExtras();
		if (extras != null)
		{
			// The cropped bitmap from return-data; imageZoom may shrink it before saving.
			photo = extras.getParcelable("data");
			photo = imageZoom(photo);
			File file = new File(getActivity().getCacheDir(), imagenames);
			// Filename now points at the cache copy, replacing the camera or album path; it must
			// be set before image_run starts, since that thread uploads Filename.
			Filename = getActivity().getCacheDir() + "/" + imagenames;
			savePic(photo, file.getPath());
			Log.i("img set", Filename);
			// forPersonaldata sends MoreFragment.filename as the first profile item.
			MoreFragment.filename = Filename;
			// Hides the photo source menu opened by tapping iv_addphoto.
			l_imgset.setVisibility(View.GONE);
			new Thread(image_run).start();
			iv_addphoto.setImageBitmap(photo);

		}
	}

	/**
	 * 图像压缩
	 */
	public Bitmap imageZoom(Bitmap bitMap)
	{
		// 图片允许最大空间 单位：KB
		double maxSize = 200.00;
		// 将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Compresses only to measure the size; the bitmap itself is not changed here.
		bitMap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
		byte[] b = baos.toByteArray();
		// 将字节换成KB
		double mid = b.length / 1024;
		// 判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
		if (mid > maxSize)
		{
			// 获取bitmap大小 是允许最大大小的多少倍
			double i = mid / maxSize;
			// 开始压缩 此处用到平方根 将宽带和高度压缩掉对应的平方根倍
			// （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
			bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i), bitMap.getHeight() / Math.sqrt(i));
		}
		// At or under 200 KB the same bitmap object is returned unchanged.
		return bitMap;
	}

	/**
	 * 按指定宽高缩放图片
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight)
	{
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// Scales the whole source region through the matrix, with filtering on for smoother
		// pixels; for a target width of 632.5 from 1000 the scale is 0.6325.
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}

	/**
	 * 保存图片
	 */
	public static void savePic(Bitmap b, String strFileName)
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(strFileName);
			if (fos != null)
			{
				// Writes PNG, for which Bitmap.compress ignores the quality value 70. A write
				// failure is only printed, and setPicToView still goes on to upload the path.
				b.compress(Bitmap.CompressFormat.PNG, 70, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Description: 打开个人信息
	 */
	private void openPersonal()
	{
		// Shows the profile form in the right-hand panel and hides the settings list, address book
		// and friend panel; used by the profile button and by matchPersonaldata.
		scrollView.setVisibility(View.VISIBLE);
		l_set1.setVisibility(View.GONE);
		right_l.setVisibility(View.VISIBLE);
		l_addressbook.setVisibility(View.GONE);
		rl_friend.setVisibility(View.GONE);
	}

	/**
	 * 收集个人资料并提交，手机号须为11位
	 */
	private void forPersonaldata()
	{
		name = etname.getText().toString();
		phone = tvphone.getText().toString();
		company = etcompany.getText().toString();
		position = etposition.getText().toString();
		school = etschool.getText().toString();
		email = etemail.getText().toString();
		address = etaddress.getText().toString();
		post = tvpost.getText().toString();
		companytype = tvcompanytype.getText().toString();
		// Exactly 11 characters, such as "13800000000"; any other length, including empty, only
		// shows a toast and nothing is sent.
		if (phone.length() == 11)
		{
			// This order is the field order sent to the server: photo path, name, phone, company,
			// position, school, email, post, company type, address.
			list.clear();
			list.add(MoreFragment.filename);
			list.add(name);
			list.add(phone);
			list.add(company);
			list.add(position);
			list.add(school);
			list.add(email);
			list.add(post);
			list.add(companytype);
			list.add(address);
			// The list is rebuilt on each submit before the thread starts; personaldata_run reads
			// it on that thread.
			new Thread(personaldata_run).start();
		} else
		{
			Toast.makeText(getActivity(), "请输入11位手机号！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 清除操作
	 */
	private void personaldataClear()
	{
		// Clears the editable fields and the two picked labels; the phone label and the avatar
		// stay.
		etaddress.setText("");
		etname.setText("");
		etcompany.setText("");
		etposition.setText("");
		etschool.setText("");
		etemail.setText("");
		tvpost.setText("");
		tvcompanytype.setText("");
	}

	/**
	 * 点击
	 */
	private View.OnClickListener af_ocl = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Dispatch by view id; this one listener serves every button bound in onCreateView and
			// setPersonaldata.
			switch (v.getId())
			{
			case R.id.at_left:
				getActivity().onBackPressed();
				break;
			case R.id.ivset1:
				// Shows the settings list and hides the whole right-hand panel.
				l_set1.setVisibility(View.VISIBLE);
				right_l.setVisibility(View.GONE);
				break;
			case R.id.ivpersonal:
				// An empty ResolvingJSON.userid means not logged in; the profile, friend, address
				// book, delete and refresh actions all check it and show a toast instead.
				if (!ResolvingJSON.userid.equals(""))
				{
					openPersonal();
				} else
				{
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ivfriend:
				if (!ResolvingJSON.userid.equals(""))
				{
					scrollView.setVisibility(View.GONE);
					l_set1.setVisibility(View.GONE);
					right_l.setVisibility(View.VISIBLE);
					l_addressbook.setVisibility(View.GONE);
					rl_friend.setVisibility(View.VISIBLE);
				} else
				{
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ivaddressbook:
				if (!ResolvingJSON.userid.equals(""))
				{
					scrollView.setVisibility(View.GONE);
					l_set1.setVisibility(View.GONE);
					right_l.setVisibility(View.VISIBLE);
					l_addressbook.setVisibility(View.VISIBLE);
					rl_friend.setVisibility(View.GONE);
					// The first visit reads device contacts, which then calls getPhone; later
					// visits reuse User.contacts and only repeat the server lookup.
					if (User.contacts.isEmpty())
					{
						getContacts();
					} else
					{
						getPhone();
					}
				} else
				{
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_addphoto:
				// Opens the camera and album menu; exit or a saved crop hides it again.
				l_imgset.setVisibility(View.VISIBLE);
				break;
			case R.id.tvpost:
				// Toggles the post picker; a visibility of INVISIBLE matches neither case and is
				// left as it is.
				switch (l_post.getVisibility())
				{
				case View.VISIBLE:
					l_post.setVisibility(View.GONE);
					break;
				case View.GONE:
					l_post.setVisibility(View.VISIBLE);
					break;

				}
				break;
			case R.id.post1:
				// Each option copies its own text into tvpost and closes the picker; the company
				// type options below follow the same pattern.
				post = post1.getText().toString();
				tvpost.setText(post);
				l_post.setVisibility(View.GONE);
				break;
			case R.id.post2:
				post = post2.getText().toString();
				tvpost.setText(post);
				l_post.setVisibility(View.GONE);
				break;
			case R.id.post3:
				post = post3.getText().toString();
				tvpost.setText(post);
				l_post.setVisibility(View.GONE);
				break;
			case R.id.post4:
				post = post4.getText().toString();
				tvpost.setText(post);
				l_post.setVisibility(View.GONE);
				break;
			case R.id.tvcompanytype:
				switch (l_company.getVisibility())
				{
				case View.VISIBLE:
					l_company.setVisibility(View.GONE);
					break;
				case View.GONE:
					l_company.setVisibility(View.VISIBLE);
					break;

				}
				break;
			case R.id.tvcompanytype1:
				companytype = type1.getText().toString();
				tvcompanytype.setText(companytype);
				l_company.setVisibility(View.GONE);
				break;
			case R.id.tvcompanytype2:
				companytype = type2.getText().toString();
				tvcompanytype.setText(companytype);
				l_company.setVisibility(View.GONE);
				break;
			case R.id.tvcompanytype3:
				companytype = type3.getText().toString();
				tvcompanytype.setText(companytype);
				l_company.setVisibility(View.GONE);
				break;
			case R.id.tvcompanytype4:
				companytype = type4.getText().toString();
				tvcompanytype.setText(companytype);
				l_company.setVisibility(View.GONE);
				break;
			case R.id.tvcompanytype5:
				companytype = type5.getText().toString();
				tvcompanytype.setText(companytype);
				l_company.setVisibility(View.GONE);
				break;
			case R.id.data_ok:
				forPersonaldata();
				break;
			case R.id.data_clear:
				personaldataClear();
				break;
			case R.id.chat_delete:
				if (!ResolvingJSON.userid.equals(""))
				{
					// Closes the recent-message database and clears its static reference, then
					// deletes the stored chat messages.
					PPApplication.getInstance().getRecentMsgDB().close();
					PPApplication.mRecentMsgDB = null;
					PPApplication.getInstance().getChatMsgDB().delChatMsg(getActivity());
					Toast.makeText(getActivity(), "聊天记录已清除！", Toast.LENGTH_SHORT).show();
				} else
				{
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.chat_update:
				if (!ResolvingJSON.userid.equals(""))
				{
					// Only shows a toast; nothing is reloaded here.
					Toast.makeText(getActivity(), "已经刷新！", Toast.LENGTH_SHORT).show();
				} else
				{
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.Photoalbum:
				getPicFromContent();
				break;
			case R.id.Photograph:
				getPicFromCapture();
				break;
			case R.id.exit:
				l_imgset.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * 消息处理
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A Handler made with the no-argument constructor runs on the Looper of the thread
			// that created it, so these view updates happen there. Codes: 1 back, 2 success toast,
			// 3 failure toast, 4 fill the profile from the reply in msg.obj, 5 redraw the address
			// book from User.contacts.
			switch (msg.what)
			{
			// 返回
			case 1:
				getActivity().onBackPressed();
				break;
			case 2:
				Toast.makeText(getActivity(), "操作成功！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getActivity(), "操作失败！", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				matchPersonaldata((String) msg.obj);
				break;	
			case 5:
				ab_adapter.setCcInfos(User.contacts);
				ab_adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Avatar view; its tag holds the URL last requested by matchPersonaldata.
	 */
	ImageView iv_addphoto;

	/**
	 * Uploads the saved cache image at Filename, read at the moment the thread runs.
	 */
	private Runnable image_run = new Runnable()
	{

		@Override
		public void run()
		{
			// The worker thread gets its own Looper before uploadPic. uploadPic returns once the
			// reply is read; quitSafely lets loop() run what it queued, then the thread ends.
			Looper.prepare();
			NetRequest.uploadPic(getActivity(), Filename);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	/**
	 * A "response" of exactly "true" gives message 2 and anything else gives 3; a reply that lacks
	 * "response" or is not JSON is printed and sends no message.
	 */
	private Runnable check_run = new Runnable()
	{
		@Override
		public void run()
		{
			data = NetRequest.postRequestCheck(LoginFm.phone, chose);
			try
			{
				JSONObject jo = new JSONObject(data);
				String result = jo.getString("response");
				if (result.equals("true"))
				{
					messageHandler.sendEmptyMessage(2);
				} else
				{
					messageHandler.sendEmptyMessage(3);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Description: 个人信息获取
	 */
	private Runnable getpersonaldata_run = new Runnable()
	{
		@Override
		public void run()
		{
			String data = NetRequest.postRequestGetPersonaldata(LoginFm.phone);// this reply, not the shared field
			try
			{
				JSONObject jo = new JSONObject(data);
				String result = jo.getString("response");
				if (result.equals("true"))
				{
					// Only a "true" reply fills the form; the whole reply string goes to
					// matchPersonaldata as msg.obj.
					messageHandler.obtainMessage(4, data).sendToTarget();
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * 个人材料处理
	 */
	private Runnable personaldata_run = new Runnable()
	{
		@Override
		public void run()
		{
			// Sends the ten-item list from forPersonaldata; the result shows as message 2 or 3, as
			// in check_run.
			data = NetRequest.postRequestPersonaldata(list);
			try
			{
				JSONObject jo = new JSONObject(data);
				String result = jo.getString("response");
				if (result.equals("true"))
				{
					messageHandler.sendEmptyMessage(2);
				} else
				{
					messageHandler.sendEmptyMessage(3);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Description: 个人信息匹配
	 */
	private void matchPersonaldata(String data)
	{
		// Opening the profile panel here means a successful download also switches the screen to
		// the form.
		openPersonal();
		// data is getpersonaldata_run's own reply, handed over with message 4.
		getpersonal_list = ResolvingJSON.ResolvingJSONforGetpersonaldata(data);
		// Read order: 0 photo URL, 1 name, 2 address, 3 company, 4 position, 5 school, 6 email, 7
		// post, 8 company type; the list must hold at least nine items, and this order differs
		// from the submit order in forPersonaldata.
		etname.setText(getpersonal_list.get(1));
		etaddress.setText(getpersonal_list.get(2));
		etcompany.setText(getpersonal_list.get(3));
		etposition.setText(getpersonal_list.get(4));
		etschool.setText(getpersonal_list.get(5));
		etemail.setText(getpersonal_list.get(6));
		tvpost.setText(getpersonal_list.get(7));
		tvcompanytype.setText(getpersonal_list.get(8));
		final String url = getpersonal_list.get(0); 
		// The tag lets the callback check that the view still wants this URL.
		iv_addphoto.setTag(url);
		Log.i("pic", url);
		asyncLoadImage = new AsyncLoadImage();
		Drawable drawable = asyncLoadImage.loadDrawable(url, new AsyncLoadImage.ImageCallback()
		{
			
			@Override
			public void imageLoad(Drawable image, String imageUrl)
			{
				// Drops a late image whose URL no longer matches the view's tag.
				if(imageUrl.equals(iv_addphoto.getTag()))
				{
					iv_addphoto.setImageDrawable(image);
				}
			}
		});
		// A non-null return is shown at once; null shows the square placeholder, which the
		// callback may replace later.
		if (drawable == null)
		{
			iv_addphoto.setImageResource(R.drawable.square);
		} else
		{
			iv_addphoto.setImageDrawable(drawable);
		}
		iv_addphoto.setTag(url);
	}
}

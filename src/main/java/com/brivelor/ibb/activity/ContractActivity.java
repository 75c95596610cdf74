/*
 * Shows the contact list passed in through the intent extra "contracts" and, on a tap, opens a
 * screen chosen by that entry's getS() status. onCreate reads the list before initView, so the
 * adapter gets it when it is set up. Status 1 opens AddFriendsActivity, 0 opens CallForActivity, 2
 * turns the entry into a Friend for GroupFriendsDetailActivity, and any other value does nothing.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.adapter.ContractAdapter;
import com.brivelor.ibb.bean.ContractBean;
import com.brivelor.ibb.bean.Friend;

import java.util.ArrayList;

public class ContractActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private TextView tx_TopBarTitle;
	private TextView main_right_text;
	private ListView contactList;
	private ContractAdapter adapter;
	/**
	 * Taken from the intent; getParcelableArrayListExtra yields null when the extra is absent, and
	 * the adapter is then handed null.
	 */
	private ArrayList<ContractBean> contracts;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		MyApplication.getInstance().addActivity(this);
		// Must run before initView, which passes contracts to the adapter.
		getContactList();
		initView();
	}
	
	private void initView(){
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(this.getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.contacts));
		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.GONE);
		contactList = (ListView) findViewById(R.id.contactList);
		contactList.setOnItemClickListener(this);
		adapter = new ContractAdapter(this);
		// Empties the adapter before the list is attached, so it shows only this intent's
		// contacts.
		adapter.clearData();
		adapter.setList(contracts);
		contactList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void getContactList(){
		// Reads the extra only while the field is still unset.
		if(contracts == null){
			contracts = this.getIntent().getParcelableArrayListExtra("contracts");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_icon:
			this.finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// position indexes the same list the adapter shows, so row and entry match.
		ContractBean contractBean = contracts.get(position);
		if(contractBean != null){
			if(1 == contractBean.getS()){
				Intent intent = new Intent(this,AddFriendsActivity.class);
				intent.putExtra("contractBean", contractBean);
				startActivity(intent);
			}else if(contractBean.getS() == 0){
				Intent intent = new Intent(this,CallForActivity.class);
				intent.putExtra("contractBean", contractBean);
				startActivity(intent);
			}else if(2 == contractBean.getS()){
				// Maps entry fields onto Friend: English name to at, nm to nm, photo to ic, and
				// oid to uid.
				Friend user = new Friend();
				user.setAt(contractBean.getEnglishName());
				user.setNm(contractBean.getNm());
				user.setIc(contractBean.getContractPhoto());
				user.setUid(contractBean.getOid());
				Intent intent = new Intent(this,GroupFriendsDetailActivity.class);
				Bundle bundle = new Bundle();  
				bundle.putSerializable("friend", user); 
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
			
			
		}else{
			// A null entry in the list shows the failure toast instead of opening a screen.
			Toast.makeText(ContractActivity.this, getString(R.string.request_fail), Toast.LENGTH_LONG).show();
		}
	}
}

/*
 * Shows contact entries as a name, an English name and a status label whose text and color depend
 * on the status code. The list arrives through setList after construction and is held by
 * reference. Until then getCount reports zero. Rows are recycled through ViewHolder tags.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.ContractBean;

import java.util.ArrayList;

public class ContractAdapter extends BaseAdapter {

    /**
     * Stays null until setList is called.
     */
    private ArrayList<ContractBean> contracts;

    private Context context;

    public ContractAdapter(Context context) {

        this.context = context;
    }

    @Override
    public int getCount() {
        return contracts == null ? 0 : contracts.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setList has already supplied a list.
        return contracts.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                                        .inflate(R.layout.contact_list_item, null);
            mHolder = new ViewHolder();
            mHolder.englishName = (TextView) convertView.findViewById(R.id.englishName);
            mHolder.chinaName = (TextView) convertView.findViewById(R.id.chinaName);
            mHolder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        ContractBean bean = contracts.get(position);

        int status = bean.getS();
        String name = bean.getContractName();
        String englishName = bean.getEnglishName();

        // Status 0 shows an invite label, 1 an add label, and 2 an already-friends label, each in
        // its own color. Any other value leaves the label and color as they were on a recycled
        // row.
        if (status == 0) {
            mHolder.status.setText("邀请");
            mHolder.status.setTextColor(Color.parseColor("#ff935e"));
        } else if (1 == status) {
            mHolder.status.setText("添加");
            mHolder.status.setTextColor(Color.parseColor("#2dcc70"));
        } else if (2 == status) {
            mHolder.status.setText("已成为好友");
            mHolder.status.setTextColor(Color.parseColor("#9a9a9a"));
        }

        // Empty names are set to "" explicitly so a recycled row does not keep the previous
        // contact's text.
        if (!TextUtils.isEmpty(englishName)) {
            mHolder.englishName.setText(englishName);
        } else {
            mHolder.englishName.setText("");
        }

        if (!TextUtils.isEmpty(name)) {
            mHolder.chinaName.setText(name);
        } else {
            mHolder.chinaName.setText("");
        }
        return convertView;
    }

    /**
     * Clears in place and returns true whenever a list exists, even if it was already empty. It
     * returns false only before setList.
     */
    public boolean clearData() {

        if (contracts != null) {
            contracts.clear();

            return true;
        }
        return false;
    }

    /**
     * Stores the reference without calling notifyDataSetChanged.
     */
    public void setList(ArrayList<ContractBean> contracts) {
        this.contracts = contracts;
    }

    class ViewHolder {
        TextView chinaName;
        TextView englishName;
        TextView status;

    }
}

/*
 * Binds saved addresses to a list: each row shows the name, province, city, region and street
 * joined by spaces, and the phone, with a marker image on the row whose status is "1". getView
 * also records that row's position as defaultPosition while binding, so getDefaultPosition
 * reflects only rows that have been drawn. Edit icons carry their row position as a tag, and their
 * clicks go through the adapter to the registered EditAddresOnClickListener.
 */
package com.selratia.ui.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratia.R;
import com.selratia.data.entity.AddressItem;

import java.util.List;

public class AddresAdapter extends BaseAdapter implements View.OnClickListener {
    private List<AddressItem> addresses;
    EditAddresOnClickListener editListener;
    private int selectedPosition = 0;
    /**
     * Starts at 0 and is overwritten by getView each time a row with status "1" is bound; setting
     * a new address list does not reset it.
     */
    private int defaultPosition = 0;

    public int getDefaultPosition() {
        return defaultPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list reference; a null list gives a count of 0.
     */
    public void setAddresses(List<AddressItem> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    public List<AddressItem> getAddresses() {
        return addresses;
    }

    @Override
    public int getCount() {
        return null == addresses ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as its tag, set in the ViewHolder
        // constructor, so only new rows are inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addres, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AddressItem item = addresses.get(position);
        holder.nameText.setText(item.name);
        StringBuilder sb = new StringBuilder();
        // Fields are joined with single spaces, so province A, city B, region C and address D
        // display as "A B C D".
        sb.append(item.province).append(" ").append(item.city).append(" ").append(item.region).append(" ").append(item.address);
        holder.contentText.setText(sb);
        holder.phoneText.setText(item.phone);
        if ("1".equals(item.status)) {
            holder.addressImage.setVisibility(View.VISIBLE);
            defaultPosition = position;
        } else {
            holder.addressImage.setVisibility(View.INVISIBLE);
        }

        // The row position is stored on the edit icon so the listener can tell from the clicked
        // view's tag which address to edit.
        holder.editImage.setTag(position);
        holder.editImage.setOnClickListener(this);

        return convertView;
    }

    class ViewHolder {
        private ImageView addressImage;
        private TextView nameText;
        private TextView contentText;
        private TextView phoneText;
        private ImageView editImage;

        public ViewHolder(View view) {
            addressImage = (ImageView) view.findViewById(R.id.imaAddres);
            nameText = (TextView) view.findViewById(R.id.txtName);
            contentText = (TextView) view.findViewById(R.id.txtContent);
            phoneText = (TextView) view.findViewById(R.id.txtPhone);
            editImage = (ImageView) view.findViewById(R.id.imaEdit);
            view.setTag(this);
        }
    }

    public void setOnEditClickListener(EditAddresOnClickListener listener) {
        editListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is registered.
        if (editListener != null)
            editListener.onEditonClick(v);
    }

    public interface EditAddresOnClickListener {
        void onEditonClick(View view);
    }
}

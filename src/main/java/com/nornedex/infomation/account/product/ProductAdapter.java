/*
 * Adapter that shows each AllowedProduct as a name and a logo loaded with Glide. setProducts
 * replaces the list and notifies attached views to redraw; until then, or while the list is empty,
 * the adapter reports no items. getView reuses recycled rows through a ViewHolder stored as the
 * view's tag, so a row is inflated only when no recycled view is given.
 */
package com.nornedex.infomation.account.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.jalmelio.account.entity.AllowedProduct;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AllowedProduct> products;

    public ProductAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setProducts(List<AllowedProduct> products) {
        this.products = products;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero items.
        return products == null || products.size() <= 0 ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the list's end throw, as List.get does.
        return products == null || products.size() <= 0 ? null : products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever setProducts changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mx_account_grid_product_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // For a null entry, any pending Glide load on the recycled ImageView is cleared first, so
        // an earlier row's image cannot arrive late over the placeholder.
        if (products.get(position) == null) {
            viewHolder.name.setText("");
            Glide.clear(viewHolder.logo);
            viewHolder.logo.setImageResource(R.drawable.ic_placeholder);
        } else {
            viewHolder.name.setText(products.get(position).name);
            // The placeholder shows while loading and on error, and the bitmap fades in with
            // crop_image_fade_anim.
            Glide.with(context).load(products.get(position).url).asBitmap().placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_placeholder).animate(R.anim.crop_image_fade_anim).into(viewHolder.logo);
        }

        return convertView;

    }

    class ViewHolder {
        TextView name;
        ImageView logo;
    }
}

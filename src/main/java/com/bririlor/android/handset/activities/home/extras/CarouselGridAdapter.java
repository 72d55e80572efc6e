/*
 * Binds IdentityVO entries to grid or list cells showing a name, a course and an optional avatar.
 * Counts and items come from filteredContent, which starts as the very list passed in, so callers
 * that edit that list and call notifyDataSetChanged see the change. getItemView inflates the given
 * layout once per cell and keeps its child views in a Holder tagged on the view.
 */
package com.bririlor.android.handset.activities.home.extras;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.WrapperActivity;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.List;

public class CarouselGridAdapter extends ArrayAdapter<IdentityVO> {

    private List<IdentityVO> listViewContent;
    private List<IdentityVO> filteredContent;
    private String remoteURL;

    protected Context context;
    private int mResource;
    SparseArrayCompat<Fragment> views = new SparseArrayCompat<Fragment>();

    public CarouselGridAdapter(Context context, int resource, List<IdentityVO> objects,
                               String remoteURL) {
        super(context, resource, objects);

        this.listViewContent = objects;
        this.filteredContent = objects;
        this.context = context;
        this.mResource = resource;
        this.remoteURL = remoteURL;
    }

    @Override
    public int getCount() {
        // Both this and getItem read filteredContent instead of the base class storage, so
        // positions index filteredContent.
        return filteredContent.size();
    }

    @Override
    public IdentityVO getItem(int position) {
        return filteredContent.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IdentityVO item = this.getItem(position);

        return getItemView(convertView, parent, item);
    }

    protected View getItemView(View convertView, ViewGroup parentView, IdentityVO item) {

        Holder holder = null;
        // Only a fresh cell is inflated and searched by id. A recycled cell supplies its Holder
        // through the tag below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(mResource, parentView, false);

            ImageView icon = (ImageView) convertView.findViewById(R.id.carousel_item_learner_image);
            TextView name = (TextView) convertView.findViewById(R.id.carousel_item_learner_name);
            TextView course = (TextView) convertView.findViewById(R.id.carousel_item_learner_course);

            holder = new Holder();
            holder.icon = icon;
            holder.name = name;
            holder.course = course;

            convertView.setTag(holder);
        }

        if (holder == null) {
            holder = (Holder) convertView.getTag();
        }

        // The name is forename, a space, then surname. For example, "Ann" and "Lee" give "Ann
        // Lee".
        holder.name.setText(item.getSzForename() + " " + item.getSzSurname());
        holder.course.setText(item.getSzCourseShortName());

        // A null or empty avatar skips loading and leaves the cell's ImageView as it was.
        // Otherwise the URL is remoteURL with the avatar appended, so "/img/" plus "a.png" gives
        // "/img/a.png".
        if (item.getAvatar() != null && !item.getAvatar().isEmpty()) {
            // Requires the adapter's context to be a WrapperActivity, which supplies the image
            // fetcher. Any other context throws ClassCastException.
            WrapperActivity current = (WrapperActivity) this.getContext();
            current.getImageFetcher().loadImage(remoteURL + item.getAvatar(), holder.icon);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {

        for (int i = 0; i < views.size(); i++) {
            final int key = views.keyAt(i);
            // get the object by the key.
            CarouselFragment fragment = (CarouselFragment) views.get(key);
        }
        super.notifyDataSetChanged();
    }

    // Holds the inner views of each grid cell
    public class Holder {
        ImageView icon;
        TextView name;
        TextView course;
    }

}

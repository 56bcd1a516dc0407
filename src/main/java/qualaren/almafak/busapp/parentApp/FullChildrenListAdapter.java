/*
 * Turns a list of CurrentStudentModel into RecyclerView rows, each showing the child's photo, name
 * and a status label, with a map button and a tappable row body. Photos load through the Universal
 * Image Loader singleton, so it must be initialised before rows bind. The Activity given to the
 * constructor inflates rows and resolves status strings. Taps go to the FullChildrenListActivity
 * passed to setmActivity. That call has to come before any tap, because the listeners use that
 * field without a null check.
 */
package qualaren.almafak.busapp.parentApp;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.driverApp.FullStudentsListAdapter;
import qualaren.almafak.busapp.models.CurrentStudentModel;
import qualaren.almafak.busapp.tools.AppConstants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class FullChildrenListAdapter extends RecyclerView.Adapter<FullChildrenListAdapter.MyViewHolder> {
    List<CurrentStudentModel> listOfChildren;
    private Activity mActivity;
    FullChildrenListActivity fullChildrenListActivity;

    /**
     * One listener instance, taken from FullStudentsListAdapter's nested class, is shared by every
     * row's image load.
     */
    private ImageLoadingListener animateFirstListener = new FullStudentsListAdapter.AnimateFirstDisplayListener();
    /**
     * Every state shows the same placeholder: loading, empty URI and failure. Bitmaps are cached
     * in memory only, EXIF orientation is honoured, and corners are rounded by 20 pixels.
     * resetViewBeforeLoading clears a recycled row's ImageView, so it does not show the previous
     * child's photo while the new one loads.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_empty_image)
            .showImageForEmptyUri(R.drawable.ic_empty_image)
            .showImageOnFail(R.drawable.ic_empty_image)
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(20))
            .build();

    public FullChildrenListAdapter(Activity mActivity, List<CurrentStudentModel> listOfChildren) {
        this.listOfChildren = listOfChildren;
        this.mActivity = mActivity;
    }

    /**
     * Despite its name, this sets the click target fullChildrenListActivity, not mActivity.
     */
    public void setmActivity(FullChildrenListActivity fullChildrenListActivity) {
        this.fullChildrenListActivity = fullChildrenListActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        View view = mInflater.inflate(R.layout.list_item_children, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        String imageurl = listOfChildren.get(position).getImageurl();
        if (!imageurl.equals("")) {
            ImageLoader.getInstance().displayImage(imageurl, holder.studentImageView, options, animateFirstListener);
        } else {
            // fall back to the bundled placeholder drawable
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.student_image_default, holder.studentImageView, options, animateFirstListener);
        }

        holder.studentNameTextView.setText(listOfChildren.get(position).getName());
        // The label comes from StatusText below, so an unknown status shows an empty label.
        holder.statusTextView.setText(StatusText(listOfChildren.get(position).getCurrentstatus()));

        // Both listeners capture the position of this bind. Each rebind replaces them, so a
        // recycled row reports the child it shows now.
        holder.viewMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullChildrenListActivity.viewMapSelected(listOfChildren.get(position));
            }
        });

        holder.CellBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullChildrenListActivity.StudentSelected(listOfChildren.get(position));
            }
        });
    }

    /**
     * Maps a trip status to a label. Either picked status gives OnBus, dropped at home gives
     * ReachedHome and dropped at school gives AtSchool. Either absent status gives Absent. Any
     * other value returns an empty string, and a null status throws.
     */
    String StatusText(String status) {
        if (status.equals(AppConstants.STUDENT_STATUS_PICKED_FROM_SCHOOL) || status.equals(AppConstants.STUDENT_STATUS_PICKED_FROM_HOME))
            return mActivity.getString(R.string.OnBus);
        if (status.equals(AppConstants.STUDENT_STATUS_DROPPED_AT_HOME))
            return mActivity.getString(R.string.ReachedHome);
        if (status.equals(AppConstants.STUDENT_STATUS_DROPPED_AT_SCHOOL))
            return mActivity.getString(R.string.AtSchool);
        if (status.equals(AppConstants.STUDENT_STATUS_ABSENT_FROM_HOME) || status.equals(AppConstants.STUDENT_STATUS_ABSENT_FROM_SCHOOL))
            return mActivity.getString(R.string.Absent);
        return "";
    }

    @Override
    public int getItemCount() {
        return listOfChildren.size();
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets their
     * contents.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout CellBody;
        TextView studentNameTextView;
        TextView statusTextView;
        Button viewMapButton;
        ImageView studentImageView;

        MyViewHolder(View view) {
            super(view);
            CellBody = view.findViewById(R.id.CellBody);
            studentImageView = view.findViewById(R.id.studentImageView);
            studentNameTextView = view.findViewById(R.id.studentNameTextView);
            statusTextView = view.findViewById(R.id.StatusTextView);
            viewMapButton = view.findViewById(R.id.ViewMapButton);
        }
    }
}

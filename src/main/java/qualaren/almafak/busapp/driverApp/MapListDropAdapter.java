/*
 * Fills RecyclerView rows for a driver's drop-off list from student records, showing a photo,
 * name, status line, a call button and a drop-off button. Both buttons call back into the hosting
 * activity, which must be a MapListDropActivity because the adapter casts it. The status text and
 * button state come from the student's current status and from the travel time in seconds, where
 * -1 means the time is not known yet. Photos load through the shared ImageLoader, and a static
 * listener fades each URI in only the first time it is shown.
 */
package qualaren.almafak.busapp.driverApp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.models.CurrentStudentModel;
import qualaren.almafak.busapp.tools.AppConstants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MapListDropAdapter extends RecyclerView.Adapter<MapListDropAdapter.MyViewHolder> {
    /**
     * Holds the caller's list reference without copying it, so the caller's changes to that list
     * show up in getItemCount and binding once the adapter is notified.
     */
    List<CurrentStudentModel> listOfStudents;
    private Activity mActivity;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * The same placeholder covers loading, an empty URI and a failed load. Images are cached in
     * memory only, not on disk. The view is reset before each load because recycled holders may
     * still show an earlier student's photo.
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

    public MapListDropAdapter(Activity mActivity, List<CurrentStudentModel> list) {
        this.listOfStudents = list;
        this.mActivity = mActivity;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.list_item_drop_map_students, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        String imageurl = listOfStudents.get(position).getImageurl();

        if (!imageurl.equals("")) {
            ImageLoader.getInstance().displayImage(imageurl, holder.studentImageView, options, animateFirstListener);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.student_image_default, holder.studentImageView, options, animateFirstListener);
        }

        holder.studentNameTextView.setText(listOfStudents.get(position).getName());

        // seconds to milliseconds
        float timeInMillis = Float.parseFloat("" + listOfStudents.get(position).getTimeToReachFromFirstNode()) * 1000;

        // Example: 5400 seconds becomes 5,400,000 ms, giving 1 hour and 30 minutes, so the text is
        // "1 hours, 30 minutes". Hours wrap at 24 and leftover seconds are dropped.
        int hours = (int) (timeInMillis / (1000 * 60 * 60) % 24);
        int minutes = (int) (timeInMillis / (1000 * 60) % 60);

        String timeText = "";

        // Zero hours are left out, so 600 seconds reads "10 minutes".
        if(hours != 0) {
            timeText += hours + " hours, ";
        }

        timeText += minutes + " minutes";


        // The listener keeps the position from bind time and passes that student's parent number
        // to the activity.
        holder.callParentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapListDropActivity) mActivity).callNumber(listOfStudents.get(position).getParentnumber());
            }
        });

        // The text is reset on every bind because a recycled holder may still show ReachedHome
        // from another row.
        holder.dropOffButton.setText(R.string.Dropped);
        // The checks run in order: dropped at home, then absent, then unknown time, then ready. A
        // status match wins even when the time is still -1.
        if (listOfStudents.get(position).getCurrentstatus().equals(AppConstants.STUDENT_STATUS_DROPPED_AT_HOME)) {
            holder.statusTextView.setText(R.string.ReachedHome);
            holder.dropOffButton.setText(R.string.ReachedHome);
            holder.dropOffButton.setEnabled(false);
            holder.dropOffButton.setBackgroundColor(Color.GRAY);
        } else if (listOfStudents.get(position).getCurrentstatus().equals(AppConstants.STUDENT_STATUS_ABSENT_FROM_SCHOOL)) {
            holder.statusTextView.setText(R.string.Absent);
            holder.dropOffButton.setEnabled(false);
            holder.dropOffButton.setBackgroundColor(Color.GRAY);
        } else if (listOfStudents.get(position).getTimeToReachFromFirstNode() == -1){
            holder.statusTextView.setText(R.string.GettingTimeToReachHome);
            holder.dropOffButton.setEnabled(false);
            holder.dropOffButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimary));
        }
        else {
            // Only this branch enables drop-off, and it is the only one that shows the computed
            // time text.
            holder.statusTextView.setText(timeText + " " + mActivity.getString(R.string.ToReachHome));
            holder.dropOffButton.setEnabled(true);
            holder.dropOffButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimary));
        }

        // The activity receives the adapter position from bind time, not a student object, so it
        // indexes into its own list.
        holder.dropOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapListDropActivity) mActivity).StudentDropped(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listOfStudents.size();
    }

    /**
     * Looks up each child view once when the row is inflated, and recycled rows reuse these
     * references.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView statusTextView;
        ImageView studentImageView;
        TextView studentNameTextView;
        Button callParentButton;
        Button dropOffButton;

        MyViewHolder(View itemView) {
            super(itemView);

            statusTextView = itemView.findViewById(R.id.StatusTextView);

            studentImageView = itemView.findViewById(R.id.studentImageView);

            studentNameTextView = itemView.findViewById(R.id.studentNameTextView);

            callParentButton = itemView.findViewById(R.id.CallParentButton);

            dropOffButton = itemView.findViewById(R.id.DropOffButton);
        }
    }

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so every listener instance and adapter shares it. Each newly shown URI is added
         * and never removed here, and contains scans the whole list.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap skips the fade, and the URI is not recorded, so a later successful
            // load still animates.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}

/*
 * Binds each student in the picker list to a row with a photo, a name and an in-bus toggle. Photos
 * load through the shared Universal Image Loader with a placeholder drawable, memory-only caching
 * and rounded corners, and each image URI fades in only the first time it is shown. A toggle click
 * is passed to ChooseStudentsActivity.StudentCheckChanged, so setmActivity has to be called before
 * the user can tap a row.
 */
package qualaren.almafak.busapp.driverApp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.models.CurrentStudentModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChooseStudentsAdapter extends RecyclerView.Adapter<ChooseStudentsAdapter.MyViewHolder>  {
    List<CurrentStudentModel> listOfStudents;
    private Activity mActivity;
    ChooseStudentsActivity chooseStudentsActivity;

    /**
     * One listener for all rows, so the fade-in record is shared.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * The same placeholder covers loading, an empty URI and a failed load; resetViewBeforeLoading
     * clears a recycled row's old photo first.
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

    public ChooseStudentsAdapter(Activity activity, List<CurrentStudentModel> listOfStudents, int mode) {
        // Keeps the caller's list, not a copy, so changes the activity makes to those models show
        // on the next bind.
        this.listOfStudents = listOfStudents;
        this.mActivity = activity;
    }

    public void setmActivity(ChooseStudentsActivity chooseStudentsActivity) {
        this.chooseStudentsActivity = chooseStudentsActivity;
    }

    @Override
    public ChooseStudentsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.mActivity);
        // The row is inflated without a parent, so it is not attached here; RecyclerView attaches
        // it later.
        View listItem = inflater.inflate(R.layout.list_item_drop_students, null);
        return new ChooseStudentsAdapter.MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(final ChooseStudentsAdapter.MyViewHolder holder, final int position) {
        String url = listOfStudents.get(position).getImageurl();
        if (!url.equals("")) {
            ImageLoader.getInstance().displayImage(url, holder.studentImageView, options, animateFirstListener);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.student_image_default, holder.studentImageView, options, animateFirstListener);
        }
        // Set on every bind, because a recycled holder would otherwise keep the previous student's
        // toggle state.
        holder.InBusToggleButton.setChecked(listOfStudents.get(position).getChecked());
        // A click listener rather than a checked-change listener, so the setChecked call above
        // does not report a change while rows are rebound.
        holder.InBusToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time, and isChecked is read after the click has
                // already flipped the toggle.
                chooseStudentsActivity.StudentCheckChanged(position,holder.InBusToggleButton.isChecked());
            }
        });
        holder.studentNameTextView.setText(listOfStudents.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return listOfStudents.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout CellBody;
        ImageView studentImageView;
        TextView studentNameTextView;
        ToggleButton InBusToggleButton;


        MyViewHolder(View itemView) {
            super(itemView);
            CellBody = itemView.findViewById(R.id.CellBody);
            studentImageView = itemView.findViewById(R.id.studentImageView);
            studentNameTextView = itemView.findViewById(R.id.studentNameTextView);
            InBusToggleButton = itemView.findViewById(R.id.InBusToggleButton);
        }
    }

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the record lasts across adapters and screens; it grows by one entry for each
         * distinct URI, and the synchronized wrapper guards access from several callbacks.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // For example, the first load of a URI fades in over 500 ms, while later binds of
                // the same URI show at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}

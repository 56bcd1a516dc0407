/*
 * Binds a list of student records to RecyclerView rows, each showing a photo, the name and a call
 * button. Photos load asynchronously through the shared Universal Image Loader instance, with
 * rounded corners and a fade-in the first time each one appears. Row taps and call-button taps are
 * passed to the owning list activity, which must be handed over through setmActivity before the
 * first tap.
 */
package qualaren.almafak.busapp.driverApp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class FullStudentsListAdapter extends RecyclerView.Adapter<FullStudentsListAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * rebind; getItemCount reads its size directly.
     */
    List<CurrentStudentModel> listOfStudents;
    /**
     * Used only as the inflation context; taps go to the separate fullStudentsListActivity field
     * instead.
     */
    private Activity mActivity;
    /**
     * Target of both click handlers in onBindViewHolder; it stays null until setmActivity is
     * called, so taps before that have no activity to call.
     */
    FullStudentsListActivity fullStudentsListActivity;

    /**
     * Each adapter has its own listener, but the record of already shown URIs it checks is static
     * and so shared by every adapter.
     */
    private ImageLoadingListener animateFirstListener = new FullStudentsListAdapter.AnimateFirstDisplayListener();
    /**
     * One placeholder drawable covers loading, an empty URI and a failed load. Bitmaps are cached
     * in memory only, and resetViewBeforeLoading clears a recycled row's old photo before the new
     * one arrives.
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

    public FullStudentsListAdapter(Activity mActivity, List<CurrentStudentModel> listOfStudents) {
        this.listOfStudents = listOfStudents;
        this.mActivity = mActivity;
    }

    public void setmActivity(FullStudentsListActivity fullStudentsListActivity){
        this.fullStudentsListActivity = fullStudentsListActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        View view = mInflater.inflate(R.layout.list_item_students, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        String imageurl = listOfStudents.get(position).getImageurl();
        if (!imageurl.equals("")) {
            ImageLoader.getInstance().displayImage(imageurl, holder.studentImageView, options, animateFirstListener);
        } else {
            // fall back to the bundled placeholder drawable
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.student_image_default, holder.studentImageView, options, animateFirstListener);
        }

        holder.studentNameTextView.setText(listOfStudents.get(position).getName());
        // The listener reads the record at the bound position when tapped, so it dials the parent
        // number of the student shown at bind time.
        holder.studentPhone1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullStudentsListActivity.callNumber(listOfStudents.get(position).getParentnumber());
            }
        });

        holder.CellBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullStudentsListActivity.StudentSelected(listOfStudents.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return listOfStudents.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout CellBody;
        TextView studentNameTextView;
        Button studentPhone1Button;
        ImageView studentImageView;

        MyViewHolder(View view) {
            super(view);
            CellBody = view.findViewById(R.id.CellBody);
            studentImageView = view.findViewById(R.id.studentImageView);
            studentNameTextView = view.findViewById(R.id.studentNameTextView);
            studentPhone1Button = view.findViewById(R.id.studentPhone1Button);
        }
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading in the process.
     * Later loads of the same URI, for example when a row is recycled and rebound, appear at once.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Synchronized because load callbacks can arrive for several loads; the list only grows,
         * by one entry per distinct URI.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing was decoded, so there is no animation and the URI is not
            // recorded, which lets a later successful load still fade in.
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

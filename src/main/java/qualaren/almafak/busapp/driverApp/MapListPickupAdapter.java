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

public class MapListPickupAdapter extends RecyclerView.Adapter<MapListPickupAdapter.MyViewHolder> {
	
	private Activity mActivity;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private List<CurrentStudentModel> listOfStudents;
	
	
	MapListPickupAdapter(Activity mActivity, List<CurrentStudentModel> listOfStudents) {
		this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty_image) // resource or drawable
				.showImageForEmptyUri(R.drawable.ic_empty_image) // resource or drawable
				.showImageOnFail(R.drawable.ic_empty_image) // resource or drawable
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();
		this.listOfStudents = listOfStudents;
		this.mActivity = mActivity;
	}
	
	
	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.list_item_pick_map_students, null);
		return new MyViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		String imageurl = listOfStudents.get(position).getImageurl();
		
		if (!imageurl.equals(""))
			ImageLoader.getInstance().displayImage(imageurl, holder.studentImageView, options, animateFirstListener);
		else {
			imageurl = ("drawable://" + R.drawable.student_image_default);
			ImageLoader.getInstance().displayImage(imageurl, holder.studentImageView, options, animateFirstListener);
		}
		
		holder.studentNameTextView.setText(listOfStudents.get(position).getName());
		
		float timeInMillis = Float.parseFloat(listOfStudents.get(position).getTimeToReachFromFirstNode() + "") * 1000;
		int hours = (int) ((timeInMillis / (1000 * 60 * 60)) % 24);
		String status = (hours == 0) ? "" : (hours + " hours, ");
		status += (int) ((timeInMillis / (1000 * 60)) % 60) + " minutes";
		
		holder.callParentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MapListPickupActivity) mActivity).callNumber(listOfStudents.get(position).getParentnumber());
			}
		});
		
		if (listOfStudents.get(position).getCurrentstatus().equals(AppConstants.STUDENT_STATUS_PICKED_FROM_HOME)) {
			holder.statusTextView.setText(R.string.OnBus);
			holder.PickupButton.setEnabled(false);
			holder.AbsentButton.setEnabled(false);
			holder.PickupButton.setBackgroundColor(Color.RED);
			holder.AbsentButton.setBackgroundColor(Color.GRAY);
		}
		else if (listOfStudents.get(position).getCurrentstatus().equals(AppConstants.STUDENT_STATUS_ABSENT_FROM_HOME)) {
			holder.statusTextView.setText(R.string.Absent);
			holder.PickupButton.setEnabled(false);
			holder.AbsentButton.setEnabled(false);
			holder.PickupButton.setBackgroundColor(Color.GRAY);
			holder.AbsentButton.setBackgroundColor(Color.RED);
		}
		else if (listOfStudents.get(position).getTimeToReachFromFirstNode() == -1) {
			holder.statusTextView.setText(R.string.GettingTimeToPickup);
			holder.PickupButton.setEnabled(false);
            holder.AbsentButton.setEnabled(false);
            holder.PickupButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimary));
            holder.AbsentButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimary));
		}
		else {
			status += " " + mActivity.getString(R.string.ToPickUp);
			holder.statusTextView.setText(status);
			holder.PickupButton.setEnabled(true);
			holder.AbsentButton.setEnabled(true);
            holder.PickupButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimary));
            holder.AbsentButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimary));
		}
		
		holder.PickupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MapListPickupActivity) mActivity).StudentPickedup(position);
			}
		});
		
		holder.AbsentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MapListPickupActivity) mActivity).StudentMissedBus(position);
			}
		});
	}
	
	@Override
	public int getItemCount() {
		return listOfStudents.size();
	}
	
	static class MyViewHolder extends RecyclerView.ViewHolder {
		TextView statusTextView;
		ImageView studentImageView;
		TextView studentNameTextView;
		Button callParentButton, AbsentButton, PickupButton;
		
		MyViewHolder(View itemView) {
			
			super(itemView);
			statusTextView = itemView.findViewById(R.id.StatusTextView);
			studentImageView = itemView.findViewById(R.id.studentImageView);
			studentNameTextView = itemView.findViewById(R.id.studentNameTextView);
			callParentButton = itemView.findViewById(R.id.CallParentButton);
			AbsentButton = itemView.findViewById(R.id.AbsentButton);
			PickupButton = itemView.findViewById(R.id.PickupButton);
			
		}
	}
	
	
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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

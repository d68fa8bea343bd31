/*
 * Shows one row per StudentMark, with the admission number, the trimmed student name and the mark,
 * and passes row taps and delete taps to the listener the list fragment supplies. onBindViewHolder
 * stores the bound item in the holder, and both click handlers read holder.mItem only when tapped,
 * so a recycled holder always reports the item it currently shows.
 */
package apps.snowbit.samis.fragments.recyclers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.snowbit.samis.R;
import apps.snowbit.samis.dto.StudentMark;
import apps.snowbit.samis.fragments.lists.ViewMarksFragment;

import java.util.List;

public class MyViewMarksRecyclerViewAdapter extends RecyclerView.Adapter<MyViewMarksRecyclerViewAdapter.ViewHolder> {

    private final List<StudentMark> mValues;
    private final ViewMarksFragment.OnListFragmentInteractionListener mListener;
    /**
     * Passed unchanged to onMarksDeleted; the adapter itself never reads it.
     */
    private String endPage;

    public MyViewMarksRecyclerViewAdapter(String endPage, List<StudentMark> items, ViewMarksFragment.OnListFragmentInteractionListener listener) {
        this.endPage = endPage;
        mValues = items;
        mListener = listener;
    }

    @Override
    public MyViewMarksRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView adds the view to its
        // parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_viewmarks, parent, false);
        return new MyViewMarksRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewMarksRecyclerViewAdapter.ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.txtAdmNo.setText(mValues.get(position).getStudent().getAdmNo());
        holder.txtStudentName.setText(mValues.get(position).getStudent().getStudentName().trim());
        // Concatenating with an empty string turns the mark into a String, so setText receives
        // text rather than a number.
        holder.mMarkView.setText(""+mValues.get(position).getMark().getMark());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener attached, taps on a row do nothing.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
        holder.mDeleteMarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Deletion is left to the listener; this adapter neither removes the item from
                    // mValues nor notifies a data change.
                    mListener.onMarksDeleted(holder.mItem, endPage);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView txtAdmNo, txtStudentName, mMarkView, mDeleteMarks;
        public StudentMark mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txtAdmNo = view.findViewById(R.id.txtAdmNo);
            txtStudentName = view.findViewById(R.id.txtStudentName);
            mMarkView = view.findViewById(R.id.txtMark1);
            mDeleteMarks = view.findViewById(R.id.txtDelete);
        }

        @Override
        public String toString() {
            // Adds the displayed student name to the default description, which makes a holder
            // easy to tell apart in logs.
            return super.toString() + " '" + txtStudentName.getText() + "'";
        }
    }
}

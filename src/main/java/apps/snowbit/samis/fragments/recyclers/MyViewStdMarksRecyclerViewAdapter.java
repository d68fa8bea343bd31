/*
 * Lists StudentStdMark rows, each showing the admission number, the student name and three part
 * marks, and forwards row taps and delete taps to the fragment's listener. Each bind stores the
 * item in holder.mItem, and the click handlers read that field at tap time, so a callback always
 * receives the item the recycled holder currently shows. endPage is carried through to the delete
 * callback without change.
 */
package apps.snowbit.samis.fragments.recyclers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.snowbit.samis.R;
import apps.snowbit.samis.dto.StudentStdMark;
import apps.snowbit.samis.fragments.lists.ViewStdMarksFragment;

import java.util.List;

public class MyViewStdMarksRecyclerViewAdapter extends RecyclerView.Adapter<MyViewStdMarksRecyclerViewAdapter.ViewHolder> {

    private final List<StudentStdMark> mValues;
    private final ViewStdMarksFragment.OnListFragmentInteractionListener mListener;
    /**
     * Handed unchanged to onMarksDeleted; the adapter itself never reads it.
     */
    private String endPage;

    public MyViewStdMarksRecyclerViewAdapter(String endPage, List<StudentStdMark> items, ViewStdMarksFragment.OnListFragmentInteractionListener listener) {
        this.endPage = endPage;
        mValues = items;
        mListener = listener;
    }

    @Override
    public MyViewStdMarksRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_view_std_marks, parent, false);
        return new MyViewStdMarksRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewStdMarksRecyclerViewAdapter.ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // A mark whose student is null still binds, with an empty admission number and name
        // instead of a NullPointerException.
        holder.txtAdmNo.setText(mValues.get(position).getStudent()==null? "" : holder.mItem.getStudent().getAdmNo());
        holder.txtStudentName.setText(mValues.get(position).getStudent()==null? "" : mValues.get(position).getStudent().getStudentName().trim());
        // All three part marks come from the same std mark object; each is made into text by
        // empty-string concatenation.
        holder.txtMark1.setText(""+mValues.get(position).getStdMark().getP1Mark());
        holder.txtMark2.setText(""+mValues.get(position).getStdMark().getP2Mark());
        holder.txtMark3.setText(""+mValues.get(position).getStdMark().getP3Mark());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps on a row are ignored.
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
                    // Only the listener acts on a delete; mValues is left untouched here and no
                    // change is notified.
                    mListener.onMarksDeleted(holder.mItem, endPage);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's child views once when the holder is created, so binding does not repeat
     * the findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView, viewMark1, viewMark2, viewMark3;
        public final TextView txtAdmNo, txtStudentName, txtMark1, txtMark2, txtMark3, mDeleteMarks;
        public StudentStdMark mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txtAdmNo = view.findViewById(R.id.txtAdmNo);
            txtStudentName = view.findViewById(R.id.txtStudentName);
            txtMark1 = view.findViewById(R.id.txtMark1);
            txtMark2 = view.findViewById(R.id.txtMark2);
            txtMark3 = view.findViewById(R.id.txtMark3);
            viewMark1 = view.findViewById(R.id.viewMark1);
            viewMark2 = view.findViewById(R.id.viewMark2);
            viewMark3 = view.findViewById(R.id.viewMark3);
            mDeleteMarks = view.findViewById(R.id.txtDelete);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + txtStudentName.getText() + "'";
        }
    }
}

/*
 * Inflates the shared program-list layout, sets its grid to five columns and hands the content,
 * empty, progress and error containers to a ShowProgressErrorEmptyManager. initView ends by
 * showing the empty view, and initData, run right after it, contains no steps, so the empty view
 * is what stays on screen.
 */
package com.elnoto.utv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elnoto.utv.R;
import com.elnoto.utv.adapter.ProgramSeriesAdapter;
import com.elnoto.utv.utils.ShowProgressErrorEmptyManager;

public class ProgramSeriesFragment extends Fragment {
	GridView mSerieslist;
    private ProgramSeriesAdapter adapter;
    
    private ViewGroup mContentContainer;
    ViewGroup mProgressContainer;
    private ViewGroup mErrorContainer;
    private ViewGroup mEmptyContainer;

    private ShowProgressErrorEmptyManager.ErrorViewOnClickListener mErrorViewOnClickListener;

    ShowProgressErrorEmptyManager mShowProgressErrorEmptyManager;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        
		// Inflated with a null parent, so layout params from the container are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.fragment_program_list, null);
		initView(view);
		initData();
		return view;
	}
	
    private void initView(View view) {
		mContentContainer  = (ViewGroup) view.findViewById(R.id.fragment_program_list_container);
		mSerieslist = (GridView) view.findViewById(R.id.fragment_program_list);
		mEmptyContainer = (ViewGroup) view.findViewById(R.id.fragment_program_list_empty_container);
		mProgressContainer = (ViewGroup) view.findViewById(R.id.fragment_program_list_progress_container);
		mErrorContainer = (ViewGroup) view.findViewById(R.id.fragment_program_list_error_container);
		
		mShowProgressErrorEmptyManager = new ShowProgressErrorEmptyManager(
                getActivity(),mContentContainer, 
                mEmptyContainer, mProgressContainer, 
                mErrorContainer);
		// These use the plain error and progress layouts, where the recommend list uses its
		// white-background versions.
		mShowProgressErrorEmptyManager.setErrorLayoutResId(R.layout.error_view);
		mShowProgressErrorEmptyManager.setProgressLayoutResId(R.layout.progress_loading_view);
		mShowProgressErrorEmptyManager.setEmptyLayoutResId(R.layout.empty_view);
		mSerieslist.setNumColumns(5);
		// The empty view is shown at once instead of the progress view, since no request follows.
		mShowProgressErrorEmptyManager.showEmptyView();
	}

	private void initData() {

	}

}

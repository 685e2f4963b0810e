/*
 * Shows the details of one schedule event. It reads the material list id, description and date
 * from the launching Intent. It then asks ScheduleDetailLoader for that id's details and keeps a
 * progress indicator up until one of the two Callback methods runs. That callback hides the
 * indicator and shows either the details or an error message.
 */
package com.solranor.sophiaPadrao.ScheduleDetail.Controller;

import android.os.Bundle;

import com.solranor.sophia.beans.ScheduleDetailBeans;
import com.solranor.sophiaPadrao.AnalyticsHelper;
import com.solranor.sophiaPadrao.BaseActivity;
import com.solranor.sophiaPadrao.ScheduleDetail.request.ScheduleDetailLoader;
import com.solranor.sophiaPadrao.ScheduleDetail.view.ScheduleDetailView;
import com.prima.AngloMedio.R;

public class ScheduleDetailController extends BaseActivity implements ScheduleDetailLoader.Callback{

    private int materialListId = 0;
    private String eventDescription = "";
    private String eventDate = "";
    private ScheduleDetailLoader loader;
    private ScheduleDetailView detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 1);

        // GA
        AnalyticsHelper.init(getApplicationContext());
        AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.TrackerType.APP).enableAutoActivityTracking(true);

        detailView = new ScheduleDetailView(this,this);
        loader = new ScheduleDetailLoader(this);
        loader.setCallback(this);

        // Get Data
        materialListId = getIntent().getExtras().getInt("listaMaterial");
        eventDescription = getIntent().getExtras().getString("eventDescr");
        eventDate = getIntent().getExtras().getString("eventDate");

        // Get layout
        detailView.setupLayout();

        // Load information
        loader.loadDetails(materialListId);
        detailView.showProgress(true);

    }

    @Override
    public void onError(int error, String message) {
        detailView.showProgress(false);
        // -1 means the loader already extracted a server message; any other code, such as -99,
        // shows the generic unknown-error text.
        if (error == -1){
            detailView.showMessage(message);
        }else{
            detailView.showMessage(getString(R.string.RetornoLoginErroDesconhecido));
        }
    }

    @Override
    public void onDetailsLoaded(ScheduleDetailBeans beans) {
        detailView.showProgress(false);
        // beans can be null when the loader could not parse the response; it is passed through
        // unchanged.
        detailView.showDetails(beans,eventDescription,eventDate);
    }
}

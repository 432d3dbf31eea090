package no.galrinia.android.nuxo.service;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.utils.ConnectivityUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback that reports network failures to the user through {@link ConnectivityUtils}.
 */
public abstract class NuxoCallback<T> implements Callback<T> {

    /**
     * Used both to resolve the message string and to show the error dialog.
     */
    private final Context context;

    public NuxoCallback(final Context context) {
        this.context = context;
    }

    @Override
    public abstract void success(T t, Response response);

    /**
     * Is called if an error occurred. Informs the user about the error.
     *
     * @param retrofitError the error that occured while in the network chain.
     */
    @Override
    public void failure(RetrofitError retrofitError) {
        // getFailureMessage runs twice per failure, once for the log and once for the dialog, so
        // an override runs twice.
        Log.e(getClass().getSimpleName(), getFailureMessage(retrofitError));
        retrofitError.printStackTrace();
        // An override of failure that skips super loses both the log entry and the dialog.
        ConnectivityUtils.showErrorConnectingToBackend(context, getFailureMessage(retrofitError), onFailureErrorMessageClickListener());
    }

    /**
     * Overwrite to show the correct message to end user, when error has
     * occurred. The information should be user friendly and describe what he can do in order to get
     * the application log in the case it is not an success.
     *
     * @param retrofitError the error that occured while in the network chain
     * @return the message the error dialog should show.
     */
    public String getFailureMessage(final RetrofitError retrofitError) {
        // The RetrofitError message is inserted into the an_error_occured_format string.
        return context.getString(R.string.an_error_occured_format, retrofitError.getMessage());
    }

    /**
     * Overwrite to detect when the ok button is click on the error dialog.
     *
     * @return the {@link android.content.DialogInterface.OnClickListener} the ok button uses.
     */
    public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
        Log.d(NuxoCallback.class.getSimpleName(), "ClickListener is not implemented");
        // Returning null hands the dialog no listener for the ok button.
        return null;
    }

}

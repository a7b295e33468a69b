/*
 * Fetches one incident's detail from ApiService on a background thread and reports the result to a
 * LoadListener on the main thread. onPostExecute turns a null response into NO_INTERNET and a
 * failed response into its own error; any other response passes its status and resolution to
 * onLoaded. setListener must be called before execute.
 */
package com.syvinix.civitas.detalleIncidencia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.api.response.ApiService;
import app.api.response.IncidentDetailResponse;

import com.syvinix.civitascanovelles.R;

public class LoadIncidenciaTask extends AsyncTask<Void, Void, IncidentDetailResponse> {
	public static interface LoadListener {
		void onLoaded(int status, String resolution);
		void onError(DetalleIncidencia.LoadError loadError);
	}

	private Context context;
	private LoadListener listener;
	private int incidenciaId;

	/**
	 * Created in onPreExecute and dismissed in onPostExecute only when a response arrives and the
	 * dialog is showing.
	 */
	private ProgressDialog progressDialog;

	public LoadIncidenciaTask(Context context, int id) {
		incidenciaId = id;
		this.context = context;
	}

	@Override
	protected IncidentDetailResponse doInBackground(Void... voids) {
		// Runs off the main thread; a null return means no connection.
		return ApiService.getIncidentDetail(incidenciaId);
	}

	@Override
	protected void onPostExecute(IncidentDetailResponse result) {
		super.onPostExecute(result);

		if (result == null) {
			/*Una null response silenciosament indica que no tenim connexió.
			 * No canviem el text de l'estat en el cas que l'estat ja hagi estat portat de 
			 * la base de dades.
			 */
			if (listener != null)
				listener.onError(DetalleIncidencia.LoadError.NO_INTERNET);
		} else {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (result.isFailed())
				listener.onError(result.getError());
			else
				listener.onLoaded(result.getStatus(), result.getResolution());
		}
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The dialog is built once per task and cannot be cancelled by the user.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(R.string.txt_dialog_loading_title);
			progressDialog.setMessage(context.getString(R.string.txt_dialog_loading_content));
			progressDialog.setCancelable(false);
		}
	}
}

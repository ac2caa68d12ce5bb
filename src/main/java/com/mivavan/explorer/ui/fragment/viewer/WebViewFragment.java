/*
 * Shows an explorer entry in a WebView. Plain files load straight from their path as a file URL. A
 * CompressedEntry is read line by line into a string on a background thread and then given to the
 * WebView as HTML. A progress dialog stays on screen from the start of that read until
 * onPostExecute has loaded the text. Both paths record the entry in mCurrentFile before loading.
 */
package com.mivavan.explorer.ui.fragment.viewer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivavan.explorer.core.fs.local.compressed.CompressedEntry;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebViewFragment extends ViewerFragment
{

	private WebView mWebViewer;

	public WebViewFragment()
	{
		super();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mWebViewer = new WebView(getActivity());
		mWebViewer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mWebViewer.getSettings().setSupportZoom(true);
		mWebViewer.getSettings().setBuiltInZoomControls(true);

		return mWebViewer;
	}

	@Override
	public void onLoad(ExplorerEntry file)
	{
		if (file instanceof CompressedEntry)
			loadFromZipEntry(file);
		else
		{
			mCurrentFile = file;
			mWebViewer.loadUrl("file://" + file.getPath());
		}
	}

	private void loadFromZipEntry(ExplorerEntry file)
	{
		// try to load inputstream from file.
		mCurrentFile = file;

		final ProgressDialog progress = ProgressDialog.show(getActivity(),
				null, getString(R.string.wait));

		AsyncTask<ExplorerEntry, Void, String> loadFile = new AsyncTask<ExplorerEntry, Void, String>()
		{

			@Override
			protected String doInBackground(ExplorerEntry... params)
			{
				String out = null;
				InputStream instream = null;
				try
				{
					instream = params[0].getInputStream();
					// prepare the file for reading
					InputStreamReader inputreader = new InputStreamReader(
							instream);
					BufferedReader buffreader = new BufferedReader(
							inputreader);
					StringBuffer buffer = new StringBuffer();
					String line;

					while ((line = buffreader.readLine()) != null)
					{
						// readLine strips line terminators, so each line gets "\n" back; \r\n
						// endings come out as \n, and a last line without a terminator still gains
						// one.
						buffer.append(line + "\n");
					}
					buffreader.close();
					inputreader.close();
					instream.close();
					out = buffer.toString();
				} catch (IOException e)
				{
					// On failure the exception text becomes the content, so the WebView shows the
					// error message in place of the file.
					out = e.toString();
				} finally
				{
					// This covers the case where reading threw before the explicit close calls in
					// the try block ran.
					if (instream != null)
						try
						{
							instream.close();
						} catch (IOException e)
						{
						}
				}

				// Holds the error text if any read or close throws.
				return out;
			}

			@Override
			protected void onPostExecute(String result)
			{
				// The entry name serves as the base URL for relative links. The content is always
				// labelled text/html, whatever the entry holds.
				mWebViewer.loadDataWithBaseURL(file.getName(), result,
						"text/html", "utf-8", null);
				progress.dismiss();
			}
		};

		// doInBackground runs off the UI thread, while onPostExecute runs on it, which is why the
		// WebView and dialog are touched only there.
		loadFile.execute(mCurrentFile);
	}
}

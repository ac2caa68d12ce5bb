/*
 * Holds name/value string pairs for display, with do-nothing hooks that subclasses may override
 * for interaction. The base constructor calls loadProperties, where subclasses fill mProperties.
 * addProperties appends a pair and notifies the single listener, if one is set.
 * SimplePropertiesProvider replaces the list with one passed in after the base constructor has
 * run.
 */
package com.mivavan.explorercore.util;

import android.content.Context;

import com.mivavan.explorercore.util.NameValuePair.StringNameValuePair;

import java.util.ArrayList;

public abstract class PropertiesProvider {
	/**
	 * The field initializer runs before the constructor body, so the list already exists when
	 * loadProperties is called from the constructor.
	 */
	protected ArrayList<StringNameValuePair> mProperties = new ArrayList<StringNameValuePair>();
	protected PropertiesListener mListener;

	public PropertiesProvider() {
		// This runs before any subclass constructor body or field initializer, so subclass fields
		// are not yet assigned inside loadProperties.
		loadProperties();
	}

	public int getCount() {
		return mProperties.size();
	}

	public String getPropertyName(int pos) {
		return mProperties.get(pos).getName();
	}

	public String getPropertyValue(int pos) {
		return mProperties.get(pos).getValue();
	}

	public void setPropertiesListener(PropertiesListener listener) {
		mListener = listener;
	}

	public void performExtra() {

	}

	public abstract void loadProperties();

	public boolean interactiveAble(int pos) {
		return false;
	}

	public void performProperties(Context context, int pos) {

	}

	public void onDismiss() {

	}

	public interface PropertiesListener {
		public void onChanged();
	}

	public void addProperties(StringNameValuePair properties) {
		mProperties.add(properties);

		// No listener can be set yet during construction, so pairs added by loadProperties notify
		// no one.
		if (mListener != null)
			mListener.onChanged();
	}

	public static class SimplePropertiesProvider extends PropertiesProvider {

		public SimplePropertiesProvider(
				ArrayList<StringNameValuePair> properties) {
			// The caller's list itself is stored, so later changes made to it are seen here.
			mProperties = properties;
		}

		@Override
		public void loadProperties() {

		}

	}

}

/*
 * Plain holder for an advertised app: a package name, three URL strings and an integer active
 * value, all set by the constructor and changeable through setters.
 */
package org.dalritro.ad;

public class AdApp {
	private String pkg, iUrl, bUrl, oUrl;

	private int active;

	/**
	 * The last argument, idSetting, is stored as the active value.
	 */
	public AdApp(String pkg, String iUrl, String bUrl, String oUrl, int idSetting) {
		this.setPkg(pkg);
		this.setiUrl(iUrl);
		this.setbUrl(bUrl);
		this.setoUrl(oUrl);
		this.setActive(idSetting);

	}

	public int getActive() {
		return active;
	}

	public String getPkg() {
		return pkg;
	}

	public String getbUrl() {
		return bUrl;
	}

	public String getiUrl() {
		return iUrl;
	}

	public String getoUrl() {
		return oUrl;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public void setbUrl(String bUrl) {
		this.bUrl = bUrl;
	}

	public void setiUrl(String iUrl) {
		this.iUrl = iUrl;
	}

	public void setoUrl(String oUrl) {
		this.oUrl = oUrl;
	}

}

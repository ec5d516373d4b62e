/*
 * Gives the base URL used to build material request addresses.
 */
package mobi.alriro.lib.resource.view;

public interface WBMaterialUrlInterface {

	String getUrlBase();
}

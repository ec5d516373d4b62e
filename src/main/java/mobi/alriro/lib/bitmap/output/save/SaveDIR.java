package mobi.alriro.lib.bitmap.output.save;

/**
 * Save location choices; APPDIR and PICTURESAPPDIR add an app-named folder.
 */
public enum  SaveDIR {
	DCIM,//DCIM
	SDROOT,//SDCARD ROOT Directory
	APPDIR,//SDCARD ROOT Directory + APP Name Directory
	PICTURES,// system Save Picture
	PICTURESAPPDIR//system Save Picture + AppDir
}

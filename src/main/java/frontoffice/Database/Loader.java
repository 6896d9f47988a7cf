package frontoffice.Database;

import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;

/**
 * Loads classes from the jars in the application directory and
 * resources from the class path.
 */
public class Loader {

	String pathName = null;
	URLClassLoader urlClassLoader;
	ClassLoader loader = null;
	URL[] url = null;
	static Loader defaultLoader  = null;
	
	protected ClassLoader classLoader = null;
	/**
	 * The icons are static, so each new Loader reloads them and overwrites the values every
	 * instance sees.
	 */
	static ImageIcon imageRed;
	static ImageIcon imageYellow;
	static ImageIcon imageGreen;
	static ImageIcon imageGrey;
	static ImageIcon imageWhite;
	
	protected Loader() {
		pathName = getPath();
		imageRed	= loadPngIcon("ballred");
		imageYellow = loadPngIcon("ballyellow");
		imageGreen = loadPngIcon("ballgreen");
		imageWhite = loadPngIcon("ballwhite");
		imageGrey = loadPngIcon("ballgrey");
	}
	
	protected Loader(String pathName){
		this.pathName = pathName;
		imageRed	= loadPngIcon("ballred");
		imageYellow = loadPngIcon("ballyellow");
		imageGreen = loadPngIcon("ballgreen");
		imageWhite = loadPngIcon("ballwhite");
		imageGrey = loadPngIcon("ballgrey");
	}
	
	public static Loader getDefault(){
		if (defaultLoader==null){
			defaultLoader = new Loader();
		}
		return defaultLoader;
	}
	
	/**
	 * 
	 * @return String
	 */
	public String getPath(){
		String s = null;
		URL u = loadResource("frontoffice/Database/DBFactory.class");
		if (u!=null) s=u.getFile();
        File file = null;
		String ret= null;
		// For a jar URL such as
		// "file:/C:/app/FrontOffice.jar!/frontoffice/Database/DBFactory.class", substring(0, i-1)
		// gives the URI of "C:/app". Without the jar, three parents up from DBFactory.class is the class
		// root. A missing resource leaves s null, and this line throws NullPointerException.
		int i = s.indexOf("FrontOffice.jar");
		if (i>0){
			ret = new File(URI.create(s.substring(0,i-1))).getAbsolutePath();
		}else{
	        file = "file".equals(u.getProtocol()) ? new File(URI.create(u.toString())) : new File(s);
			ret = file.getParentFile().getParentFile().getParentFile().getAbsolutePath();
		}
		return ret ;
	}
	
	protected URLClassLoader getURLClassLoader(){
		if (urlClassLoader==null){
			init();
			// Its parent is the current context loader, and it then becomes this thread's context
			// loader.
			urlClassLoader = URLClassLoader.newInstance(url,Thread.currentThread().getContextClassLoader());
	        Thread.currentThread().setContextClassLoader(urlClassLoader);
		}
		return urlClassLoader;
	}
	
	/**
	 * First tries the URLClassLoader and, if not found, Class.forName
	 * @param className
	 * @return
	 */
	public boolean exists(String className){
		boolean ret = true;
		try {
			getURLClassLoader().loadClass(className);
		} catch (java.lang.ClassNotFoundException e2) {
			ret =false;
		} catch (Exception e2) {
			ret =false;
		} 
		if (ret==false){
			try {
				Class.forName(className);
				ret = true;
			} catch (java.lang.ClassNotFoundException e1) {
			}catch (Exception e2) {
			} 
			
		}
		return ret;
	}
	
	/**
	 * Reverse order of exists(). Class.forName also runs static initializers.
	 */
	public boolean forName(String className){
		Exception er = null;
		boolean ret = true;
		try {
			Class.forName(className);
		} catch (java.lang.ClassNotFoundException e1) {
			er = e1;
			ret = false;
		}catch (Exception e2) {
			er = e2;
			ret = false;
		} 
		if (ret==false){
			try {
				getURLClassLoader().loadClass(className);
				ret = true;
				er=null;
			} catch (Exception e) {
				er = e;
			} 
		}
		return ret;
	}
	
	/**
	 * Returns null when the class is not found.
	 */
	public Class load(String className){
		Class clazz=null;
			try {
				clazz = getURLClassLoader().loadClass(className);
			} catch (java.lang.ClassNotFoundException e1) {
				e1.printStackTrace();
			}catch (Exception e2) {
				e2.printStackTrace();
			} 
		return clazz;
	}
	
	public void init(){
		File path = new File(getPath());
        String classPath = System.getProperty("java.class.path");
		LinkedList<File> list = new LinkedList<File>();
		// listFiles gives null when the path is not a directory, and the loop then throws.
		File[] f =  path.listFiles();
		list.add(path);
		for (File element : f){
			if (element.isFile()){
				// This is a substring match: "a.jar" counts as present if "extra.jar" is on the
				// class path.
				if (classPath.indexOf(element.getName())>=0){
				}else{
					if(
							element.getName().toLowerCase().endsWith(".jar") ||
							element.getName().toLowerCase().endsWith(".zip") 
					){
						list.add( element );
					}
				}
			}
		}
		url = new URL[list.size()];
		Iterator it = list.iterator();
		int i = 0;
		while (it.hasNext()){
			try {
				// A malformed URL leaves a null slot, because i still advances.
				url[i]=((File)it.next()).toURI().toURL();
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
			i++;
		}
	
	}
	/**
	 * loads a Jpg
	 * @param name = filename without extension and path
	 * @return
	 */
	public Image loadJPGImage(String name) {
		// Any exception, including a missing file, yields null; the same holds for the other load
		// methods.
		Image image=null;
		try{ 
			image = new ImageIcon(loadResource(("img/"+name+".jpg"))).getImage();
		}catch (Exception e) {}
		return image;
	}
	/**
	 * loads a Png
	 * @param name = filename without extension and path
	 * @return
	 */
	public Image loadPngImage(String name) {
		Image image=null;
		try{ 
			image = new ImageIcon(loadResource(("img/"+name+".png"))).getImage();
		}catch (Exception e) {}
		return image;
	}
	
	/**
	 * loads a icon of a jpg 
	 * @param name = filename without extension and path
	 * @return
	 */
	public ImageIcon loadJPGIcon(String name) {
		ImageIcon image=null;
		try{ 
			image = new ImageIcon(loadResource(("img/"+name+".jpg")));
		}catch (Exception e) {}
		return image;
	}
	
	/**
	 * loads a icon of a png 
	 * @param name = filename without extension and path
	 * @return
	 */
	public ImageIcon loadPngIcon(String name) {
		ImageIcon icon=null;
		try{ 
			icon = new ImageIcon(loadResource(("img/"+name+".png")));
		}catch (Exception e) {}
		return icon;
	}
	
	/**
	 * loads a icon of a gif 
	 * @param name = filename without extension and path
	 * @return
	 */
	public ImageIcon loadIcon(String name) {
		ImageIcon icon=null;
		try{ 
			icon = new ImageIcon(loadResource(("img/"+name+".gif")));
		}catch (Exception e) {}
		return icon;
	}
	
	/**
	 * loads a icon of a ico 
	 * @param name = filename without extension and path
	 * @return
	 */
	public ImageIcon loadIcoIcon(String name) {
		ImageIcon icon=null;
		try{ 
			icon = new ImageIcon(loadResource(("img/"+name+".ico")));
		}catch (Exception e) {}
		return icon;
	}
	
	/**
	 * 
	 * @param path with extension and path
	 * @return
	 */
	public URL loadResource(String path){
		if (loader==null){
			// Uses this class's own loader, not the URLClassLoader, so files inside the jars from
			// init are found only if that loader sees them too.
			loader = getClass().getClassLoader();
		}
		URL u =loader.getResource(path);
		return u;
	}
	
	/**
	 * 
	 * @param path with extension and path
	 * @return
	 */
	public InputStream loadResourceAsStream(String path){
		if (loader==null){
			loader = getClass().getClassLoader();
		}
		InputStream u =loader.getResourceAsStream(path);
		return u;
	}
	
    public ImageIcon getImageRed() {
		return imageRed;
	}

	public ImageIcon getImageYellow() {
		return imageYellow;
	}

	public ImageIcon getImageGreen() {
		return imageGreen;
	}
	public ImageIcon getImageGrey() {
		return imageGrey;
	}
	public ImageIcon getImageWhite() {
		return imageWhite;
	}

}

/*
 * Loads the LastOption rows for one class name and offers typed reads and writes by option name.
 * The constructor sets the scope of the rows: by factory, by user, or by user and computer
 * address, and each write that stores reloads the list with the same scope. setValue prefers an
 * option the current user owns, falls back to any option with that name, and creates a new one
 * otherwise, storing only when the value changed. The getters read only the cached list and never
 * query the database.
 */
package frontoffice.Database;

import frontoffice.Database.Security.DBUser;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

public class InitPara {
    
    /**
     * Class name tied to every option loaded or stored here.
     */
    String className = null;
    
    DBFactory factory = null;
    
    /**
     * Computer address; null unless the three-argument constructor is used, and then it also
     * selects the reload scope.
     */
    String computerIP = null;
    
    DBUser dbUser = null;
    
    /**
     * Cached options, replaced with a fresh list after each store.
     */
    ArrayList<LastOption> lastOptions = null;
    
    public InitPara(DBFactory factory, String className) 
            throws RemoteException {
        this.className = className;
        this.factory = factory;
        
        // If loading fails the error is passed on to the caller as a RemoteException.
        try{
            lastOptions = LastOption.getAll(factory, className);
        }catch(Exception ex){
            throw new RemoteException("Loading options failed", ex);
        }
    }
    
    public InitPara(DBUser dbUser, String className) throws RemoteException{
        this.className = className;
        this.factory = dbUser.getDBFactory();
        this.dbUser = dbUser;
        
        try{
            lastOptions = LastOption.getAll(dbUser, className);
        }catch(Exception ex){
            throw new RemoteException("Loading options failed", ex);
        }
    }
    
    public InitPara(DBUser dbUser, String className, String computerIP) 
            throws RemoteException{
        this.className = className;
        this.factory = dbUser.getDBFactory();
        this.dbUser = dbUser;
        this.computerIP = computerIP;
        
        try{
            lastOptions = LastOption.getAll(dbUser, className, computerIP);
        }catch(Exception ex){
            throw new RemoteException("Loading options failed", ex);
        }
    }
       
    public void setValue(String name, double value) throws Exception{
        // Numbers are stored as text, for example 2.5 becomes "2.5", which getDouble reads back.
        this.setValue(name, String.valueOf(value));
    }
    
    public void setValue(String name, long value) throws Exception{
        this.setValue(name, String.valueOf(value));
    }
    
    public void setValue(String name, String value) throws Exception{       
        Iterator<LastOption> it = lastOptions.iterator();
        LastOption option = null, found = null;
        
        // First pass: the first option with this name, compared ignoring case, that the current
        // user owns.
        while(it.hasNext() && found == null){
            option = it.next();
            if(option.getName().equalsIgnoreCase(name))
                if(option.getOwner() != null)
                    if(option.getOwner().equals(this.dbUser)){
                        found = option;
                    }                    
        }
        
        // Second pass: any option with this name, whoever owns it.
        if(found == null){          
            it = lastOptions.iterator();     
            while(it.hasNext() && found == null){
                option = it.next();
                if(option.getName().equalsIgnoreCase(name))  
                    found = option;            
            }
        }             
        // No match: a new option owned by the current user and tagged with this computer address.
        if(found == null){
            found = LastOption.createNew(factory);
            found.setOwner(dbUser);
            found.setComputerIP(computerIP);           
        }
        
        // Only a null or different stored text leads to a write, so setting the same value twice
        // does not touch the database.
        if(found.getStringValue() == null || 
                !(found.getStringValue().equals(value))){
         
            try{            
                found.setClassName(className);
                found.setName(name);
                found.setStringValue(value);
                found.store();
                
                // The reload uses the same scope as the constructor, so lastOptions matches what
                // was stored.
                if(dbUser != null && computerIP != null)
                    lastOptions = LastOption.getAll(dbUser, className,computerIP);                     
                else if(dbUser != null)
                    lastOptions = LastOption.getAll(dbUser, className);
                else
                    lastOptions = LastOption.getAll(factory, className);
            
            }catch(Exception e){
                throw e;
            }    
        }
                                   
    }
    
    public void setValue(String name, boolean value) throws Exception{
        // true is stored as 1 and false as 0, which getBoolean turns back into a boolean.
        if (value)
            setValue(name, 1);
        else
            setValue(name, 0);
    }    
    
    public void setValue(String name, int value) throws Exception{
        Iterator it = lastOptions.iterator();
        LastOption option = null, found = null;
        
        while(it.hasNext() && found == null){
            option = (LastOption) it.next();
            if(option.getName().equalsIgnoreCase(name))
                if(option.getOwner() != null)
                    if(option.getOwner().equals(this.dbUser)){
                        found = option;
                    }                    
        }
        
        if(found == null){                    
            it = lastOptions.iterator();     
            while(it.hasNext() && found == null){
                option = (LastOption) it.next();
                if(option.getName().equalsIgnoreCase(name))  
                    found = option;            
            }
        }             
        if(found == null){
            found = LastOption.createNew(factory);
            found.setComputerIP(computerIP);
            found.setOwner(dbUser);            
        }
        
        // A new option is always written, even when its int value already equals the one asked
        // for; an existing option is written only when the value differs.
        if(!found.exists() || 
           (found.getIntValue() != value)){
            try{
            
                found.setClassName(className);
                found.setName(name);
                found.setIntValue(value);
                found.store();
                
                if(dbUser != null && computerIP != null)
                    lastOptions = LastOption.getAll(dbUser, className, computerIP);                     
                else if(dbUser != null)
                    lastOptions = LastOption.getAll(dbUser, className);
                else
                    lastOptions = LastOption.getAll(factory, className);                
            
            }catch(Exception e){
                throw e;
            }
        }
    }
    
    public String getString(String name){
        String ret = null;
        Iterator it = lastOptions.iterator();
        LastOption option = null;
        // Names are compared with case here, unlike setValue; a match whose text is null lets the
        // loop go on to a later option with the same name.
        while(it.hasNext() && ret == null){
            option = (LastOption) it.next();
            if(option.getName().equals(name))
                ret = option.getStringValue();
        }
        
        return ret;
    }
    
    public String getString(String name, String defaultValue){
        String ret = null;
        Iterator it = lastOptions.iterator();
        LastOption option = null;
        while(it.hasNext() && ret == null){
            option = (LastOption) it.next();
            if(option.getName().equals(name))
                ret = option.getStringValue();
        }
        // Uses the same lookup as getString(name); a null result becomes defaultValue.
        if (ret==null) {
            ret = defaultValue;
        }
        
        return ret;
    }
    
    public boolean getBoolean(String name){
        // A missing option gives -1 from getInt and so reads as false; only 1 is true.
        if (getInt(name)== 1)
            return true;
        else
            return false;                    
    }
    
    public int getInt(String name){
        // -1 means not found; the loop breaks at the first option with this name.
        int ret = -1;
        Iterator it = lastOptions.iterator();
        LastOption option = null;
        
        while(it.hasNext() && ret == -1){
            option = (LastOption) it.next();
            if(option.getName().equals(name)){
                ret =  option.getIntValue();
                break;
            }
                               
        }
        
        return ret;
    }
    
    public int getInt(String name, int defaultValue){
        int ret = -1;
        Iterator it = lastOptions.iterator();
        LastOption option = null;
        
        while(it.hasNext() && ret == -1){
            option = (LastOption) it.next();
            if(option.getName().equals(name)){
                ret =  option.getIntValue();
                break;
            }
                               
        }
        // A stored value of -1 cannot be told apart from a missing option, so it is also replaced
        // by defaultValue.
        if (ret==-1) {
            ret = defaultValue;
        }
        
        return ret;
    }
    
    public double getDouble(String name){
        double ret = 0.0;
        Iterator it = lastOptions.iterator();
        LastOption option = null;
        
        while(it.hasNext()){
            option = (LastOption) it.next();
            if(option.getName().equals(name)){
                try{
                    // Commas become dots, so "3,5" parses as 3.5; a null text or bad text is
                    // caught and gives 0.0.
                    ret =  Double.parseDouble(
                        option.getStringValue().replace(',','.'));
                }catch(Exception e){
                    e.printStackTrace();
                    ret = 0.0;
                }
                break;
            }
                               
        }
        
        return ret;
    }
    
    public long getLong(String name){
        long ret = 0;
        Iterator it = lastOptions.iterator();
        LastOption option = null;
        
        while(it.hasNext()){
            option = (LastOption) it.next();
            if(option.getName().equals(name)){
                try{
                    // There is no comma handling here; a null or non-numeric value is caught and
                    // gives 0, as does a missing option.
                    ret =  Long.parseLong(option.getStringValue());
                }catch(Exception e){
                    e.printStackTrace();
                    ret = 0;
                }
                break;
            }
                               
        }
        
        return ret;
    }
    
    public static InitPara getInitPara(DBFactory factory, String className) 
            throws RemoteException{
        InitPara initPara = new InitPara(factory, className);
        
        return initPara;
    }
    
    public static InitPara getInitPara(DBUser dbUser, String className) 
            throws RemoteException{
        InitPara initPara = new InitPara(dbUser, className);
        
        return initPara;
    }
    
    public static InitPara getInitParaForComputer(DBUser dbUser, 
            String className) throws Exception{
        // The address of the host from Toolbox.getHost becomes computerIP, so the options are
        // scoped to this machine.
        InetAddress inetAddress = Toolbox.getHost();
        String computerIP = inetAddress.getHostAddress();
        
        InitPara initPara = new InitPara(dbUser, className, computerIP);
        
        return initPara;
    }
}

/*
 * Normalizes user-entered name and city patterns for SQL LIKE. A null or empty value becomes "%",
 * and each '*' becomes '%'.
 */
package frontoffice.Database.Communication;

public class DeviceLocationFilter {

    private String city = null;
    private String name= null;
    
    /**
     * Example: ("Ha*ll", null) gives name "Ha%ll" and city "%"; the query then appends another
     * '%'.
     */
    public DeviceLocationFilter(String name , String city){
        this.name = name;
        if(name==null)
            this.name="%";

        this.city = city;
        if(city==null)
            this.city="%";
        
        this.city = this.city.replace('*','%');
        if(this.city.equals("")){
            this.city = "%";
        }
        this.name = this.name.replace('*','%');
        if(this.name.equals("")){
            this.name = "%";
        }
}
    
    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }
    /**
     * @return Returns the city.
     */
    public String getCity() {
        return city;
    }
}

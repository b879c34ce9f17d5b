/*
 * Plain contact record with public fields, filled by the parser, the settings loader and the
 * forms.
 */
package unnamed;

public class Contact {
    
    
    public char[] description = new char[0];
    
    public char[] name = new char[0];
    
    public byte type = 0;
    
    public byte status = 0;
    
    public int uin = 0;

    /**
     * Copies the field references, so the copy shares its name and description arrays with the
     * source.
     */
    public Contact(Contact contact){
    	description = contact.description;
    	name = contact.name;
    	type = contact.type;
    	status = contact.status;
    	uin = contact.uin;
    }
    
    /**
     * A uin-only contact gets status 1 and type 0; the name constructors set type 1.
     */
    public Contact(int uin){
        this.uin = uin;
        status = 1;
    }
    
    public Contact(char[] name, int uin){
        this.uin = uin;
        this.name = name;
        status = 1;
        type = 1;
    }
    
    public Contact(String name, int uin){
        this(name.toCharArray(), uin);
    }

}

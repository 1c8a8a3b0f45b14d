/*
 * Describes an error as an event of type Error, identified by a numeric domain and a code with
 * their names, plus a description and optional details. Both string forms print the domain and
 * code in hex for logs, and getUniqueCode packs the two numbers into one int.
 */
package com.zenlelor.nusdk.core;

public class NuError extends NuEvent {
    private static int codeLengthInBits = 8;
    protected int domain; 
    protected String domainName;
    protected int code; 
    protected String name; 
    protected String description;
    protected String details;

    public NuError() {
        super(eEventType.Error);
    }
    public NuError( int code, String name, int domain, String domainName, String description ) {
        super(eEventType.Error);
        this.code = code;
        this.name = name;
        this.domain = domain;
        this.domainName = domainName;
        this.description = description;
    }    
    public String toStringShort() {
        StringBuilder sb = new StringBuilder();
        // The short form pads the domain to two hex digits and the code to four, and leaves out
        // the description and details.
        sb.append("Domain: ").append(String.format("#0x%02x '%s'.\n", domain, domainName)).append("Error: ").append(String.format("#0x%04x '%s'", code, name));
        return sb.toString();        
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // details stays null unless setDetails was called, and the text then reads "Details:
        // null".
        sb.append("Domain: ").append(String.format("#0x%02x '%s'.\n", domain, domainName)).append("Error: ").append(String.format("#0x%04x '%s'.\n", code, name)).append("Description: ").append(description).append("\nDetails: ").append(details).append(" \n");
        return sb.toString();
    }
    // Getters and setters
    public int getCode() {
        return code;
    }
    public String getName() {
        return name;
    }
    public int getDomain() {
        return domain;
    }
    public String getDomainName() {
        return domainName;
    }
    public int getUniqueCode() {
        // Shifts the domain above the low 8 bits that hold the code, so domain 0x03 and code 0x12
        // give 0x0312; this stays unambiguous only while the code fits in 8 bits.
        return code | (domain << codeLengthInBits);
    }
    public String getDescription() {
        return description;
    }
    public String getDetails() {
        return details;
    }
    protected void setDetails( String details ) {
        this.details = details;
    }
}

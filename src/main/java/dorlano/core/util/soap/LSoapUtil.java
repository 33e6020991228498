package dorlano.core.util.soap;

import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPElement;

public class LSoapUtil {

    /**
     * Checks SOAP elements by specified name
     * @param SOAPElement element
     * @param String value
     * 
     * @return Boolean 
     */
    public static boolean isElementByName
        (SOAPElement element, String elementName) {
        
        // Only the local name is compared, ignoring case and namespace, so "ns:FileName" matches
        // "fileName". A null name never matches.
        if (element.getElementName().getLocalName().equalsIgnoreCase(elementName)){
        	return true;
        }else {
        	return false;
        }
        
    }

    /**
     * Finds SOAP elements by specified name recursively
     * @param SOAPElement element
     * @param String elementName
     * @param List Devon element list
     */
    public static void findAllElementsByName
        (SOAPElement element, String elementName, java.util.List list) {
        
        // Depth-first in document order. Once an element matches, its descendants are not
        // searched, so a match nested inside a match is never collected.
        if (!isElementByName(element, elementName)) { 
            Iterator iter = element.getChildElements();
            while (iter.hasNext()){
                // Text and other non-element children are skipped.
                Object elm = iter.next();
                
                // only SOAP element children are searched
                if(elm instanceof SOAPElement) {
                    findAllElementsByName((SOAPElement) elm, elementName, list);
                }
            }
        }else {
        	// Results are appended, and whatever the caller's list already holds is kept.
        	list.add(element);
        }
    }

    /**
     * Finds first SOAP element by specified name recursively
     * @param SOAPElement Devon element
     * @param String elementName
     * @return SOAPElement
     */
    public static SOAPElement findFirstElementsByName
        (SOAPElement element, String elementName) {
        
        SOAPElement returnValue = null;
        // Returns the first match in depth-first document order, or null when nothing matches.
        if (!isElementByName(element, elementName)) {
            Iterator iter = element.getChildElements();
                while (iter.hasNext()){
                Object elm = iter.next();
                
                // only SOAP element children are searched
                if(elm instanceof SOAPElement){
                    returnValue =
                        findFirstElementsByName((SOAPElement) elm, elementName);
                    if (returnValue != null) 
                        return returnValue;
                }
            }
        }else{
            returnValue = element;
        }
        
        return returnValue;
    }

}

/*
 * Plain holder of one device's id, status, name and service strings.
 */
package lib.relay;

public class DevListInfo 
{
	public String DEVICE_ID = "";
	public String DEVICE_STATUS = "";
	public String DEVICE_NAME = "";
	public String DEVICE_SERVICE = "";
}

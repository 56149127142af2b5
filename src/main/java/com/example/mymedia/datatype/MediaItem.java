/*
 * Holds one browsed media entry, either a container or an item, built from a Cling DIDL object or
 * from a bare URI, title and duration. Its scalar fields carry the display properties, and a
 * vector of MediaResource objects carries the playable resources. Most single-value resource
 * getters read the first resource, while GetContentUri searches all of them for one whose host
 * matches strValidIP. StoreMetaData rebuilds DIDL-Lite XML from the source object, and
 * GenerateMetaDataByCurData rebuilds it from the current fields. ReplaceUriForRelay points the
 * album art and every resource at 127.0.0.1.
 */
package com.example.mymedia.datatype;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Vector;

import static lib.relay.RegistRelayFunc.escapeXml;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class MediaItem implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public static final String OBJID_ROOT = "0";

	// For WMP Music/Video/Image
	public final static int BROWSEID_WMP_AUDIO = 1;
	public final static int BROWSEID_WMP_VIDEO = 2;
	public final static int BROWSEID_WMP_IMAGE = 3;

	// For Local DMS
	public final static int BROWSEID_SELF_DMS = 4;

	// Media type for audio video image
	public static final int MEDIATYPE_UNKNOWN = 0;
	public static final int MEDIATYPE_AUDIO = 1;
	public static final int MEDIATYPE_VIDEO = 2;
	public static final int MEDIATYPE_IMAGE = 3;

	// Media Duration For Image
	public static final int MEDIADURATION_IMAGE = 5000;

	private String strId = null;
	private String strParentId = null;
	private String strTitle = null;
	private String strUPnPClass = null;
	private String strDescription = null;
	private String strAlbumArtURI = null;
	private String strArtist = null;
	private String strAlbum = null;
	private String strGenre = null;
	private String strDate = null;
	private String strMetadata = null; // DIDL

	/**
	 * Defaults to true, so an object built with the no-argument constructor, or by the URI
	 * constructor with a null URI, counts as a container.
	 */
	private Boolean isContainer = true;
	private Boolean isPlaying = false;
	private Long lAlbumId = (long) 0;
	
	private Integer iSeekTimeSec = 0;

	// Resource
	private Vector<MediaResource> vecResource = new Vector<MediaResource>();

	/**
	 * Host used to prefer one URI among several; an empty value makes GetContentUri take the first
	 * URI that does not contain 127.0.0.1.
	 */
	private String strValidIP = "";

	public MediaItem() {
	}

	/**
	 * A null URI returns at once, leaving every field at its default and the resource vector
	 * empty. Otherwise the object becomes a single-resource item whose optional text fields are
	 * empty strings rather than null.
	 */
	public MediaItem(String strURI, String strSourceTitle, String strDuration, String strMediaType) {

		// URI : null
		if (null == strURI) {
			// DO NOTHING
			return;
		}

		strId = "123";
		strParentId = "1233";
		strTitle = strSourceTitle;

		// Only the three codes shown map to a UPnP class; any other code leaves the class empty,
		// so GetMediaType reports MEDIATYPE_UNKNOWN.
		if (strMediaType.compareTo("17") == 0) {
			strUPnPClass = "object.item.audioItem";
		} else if (strMediaType.compareTo("18") == 0) {
			strUPnPClass = "object.item.videoItem";
		} else if (strMediaType.compareTo("19") == 0) {
			strUPnPClass = "object.item.imageItem";
		} else {
			strUPnPClass = "";
		}

		isContainer = false;

		strValidIP = "";

		strDescription = "";
		strAlbumArtURI = "";
		strArtist = "";
		strAlbum = "";
		strGenre = "";
		strDate = "";
		strMetadata = "";

		MediaResource m_Resource = new MediaResource(strURI, strDuration);

		vecResource.add(m_Resource);
	}

	/**
	 * isContainer is set before StoreProperties because StoreProperties reads it to skip the
	 * item-only properties.
	 */
	public MediaItem(Container container) {
		isContainer = true;

		StoreProperties(container);
	}

	/**
	 * strValidIP and isContainer must be set before StoreProperties, which uses both when choosing
	 * an album art URI.
	 */
	public MediaItem(Item item, String strValidIP) {
		isContainer = false;

		this.strValidIP = strValidIP;

		StoreProperties(item);
		StoreMetaData(item);
		StoreResources(item);
	}

	/**
	 * Copies id, parent, title and class for every object. The description, album art, date and,
	 * for audio or video, artist, album and genre are copied only for items.
	 */
	public void StoreProperties(DIDLObject content) {
		strId = content.getId();
		strParentId = content.getParentID();
		strTitle = content.getTitle();
		strUPnPClass = content.getClazz().getValue();

		if (!GetIsContainer()) {
			strDescription = content.getFirstPropertyValue(DIDLObject.Property.DC.DESCRIPTION.class);

			List<URI> listAlbumArtUri = content.getPropertyValues(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
			if (null != listAlbumArtUri) {
				if (listAlbumArtUri.size() > 0) {
					strAlbumArtURI = "";
					for (int i = 0; i < listAlbumArtUri.size(); i++) {
						URI uriThis = listAlbumArtUri.get(i);
						if ((null != uriThis) && (uriThis.getHost().compareTo(strValidIP) == 0)) {
							strAlbumArtURI = uriThis.toString();
							break;
						}
					}
					if (strAlbumArtURI.compareTo("") == 0) {
						strAlbumArtURI = listAlbumArtUri.get(0).toString();
					}
				}
			}

			// GetMediaType depends on strUPnPClass, which was assigned just above, so that
			// assignment has to come first.
			if ((GetMediaType() == MediaItem.MEDIATYPE_AUDIO) || (GetMediaType() == MediaItem.MEDIATYPE_VIDEO)) {
				PersonWithRole personArtist = content.getFirstPropertyValue(DIDLObject.Property.UPNP.ARTIST.class);
				if (null != personArtist) {
					strArtist = personArtist.toString();
				}

				strAlbum = content.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM.class);
				strGenre = content.getFirstPropertyValue(DIDLObject.Property.UPNP.GENRE.class);
			}

			strDate = content.getFirstPropertyValue(DIDLObject.Property.DC.DATE.class);
		}
	}

	/**
	 * Serializes the source object into a DIDL-Lite string, always as an item element. Text values
	 * pass through escapeXml, but the class value does not.
	 */
	public void StoreMetaData(DIDLObject content) {
		strMetadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">";

		strMetadata += "<item id=\"" + escapeXml(content.getId()) + "\" parentID=\"" + escapeXml(content.getParentID()) + "\" restricted=\"";
		if (content.isRestricted()) {
			strMetadata += "1\">";
		} else {
			strMetadata += "0\">";
		}

		strMetadata += "<dc:title>" + escapeXml(content.getTitle()) + "</dc:title>";
		strMetadata += "<upnp:class>" + content.getClazz().getValue() + "</upnp:class>";
		strMetadata += "<dc:creator>" + escapeXml(content.getCreator()) + "</dc:creator>";

		// Item Prop
		List<DIDLObject.Property> listProps = content.getProperties();
		for (int i = 0; i < listProps.size(); i++) {
			DIDLObject.Property propThis = listProps.get(i);

			if (null != propThis) {
				// Property names are lower-cased before matching, and any property whose name is
				// not listed below is silently left out of the XML.
				String strDescriptorName = propThis.getDescriptorName().toLowerCase();
				if (strDescriptorName.compareTo("description") == 0) {
					strMetadata += "<dc:description>" + escapeXml(propThis.getValue().toString()) + "</dc:description>";
				} else if (strDescriptorName.compareTo("publisher") == 0) {
					strMetadata += "<dc:publisher>" + escapeXml(propThis.getValue().toString()) + "</dc:publisher>";
				} else if (strDescriptorName.compareTo("contributor") == 0) {
					strMetadata += "<dc:contributor>" + escapeXml(propThis.getValue().toString()) + "</dc:contributor>";
				} else if (strDescriptorName.compareTo("date") == 0) {
					strMetadata += "<dc:date>" + escapeXml(propThis.getValue().toString()) + "</dc:date>";
				} else if (strDescriptorName.compareTo("language") == 0) {
					strMetadata += "<dc:language>" + escapeXml(propThis.getValue().toString()) + "</dc:language>";
				} else if (strDescriptorName.compareTo("relation") == 0) {
					strMetadata += "<dc:relation>" + escapeXml(propThis.getValue().toString()) + "</dc:relation>";
				} else if (strDescriptorName.compareTo("rights") == 0) {
					strMetadata += "<dc:rights>" + escapeXml(propThis.getValue().toString()) + "</dc:rights>";
				} else if (strDescriptorName.compareTo("artist") == 0) {
					strMetadata += "<upnp:artist>" + escapeXml(propThis.getValue().toString()) + "</upnp:artist>";
				} else if (strDescriptorName.compareTo("actor") == 0) {
					strMetadata += "<upnp:actor>" + escapeXml(propThis.getValue().toString()) + "</upnp:actor>";
				} else if (strDescriptorName.compareTo("author") == 0) {
					strMetadata += "<upnp:author>" + escapeXml(propThis.getValue().toString()) + "</upnp:author>";
				} else if (strDescriptorName.compareTo("producer") == 0) {
					strMetadata += "<upnp:producer>" + escapeXml(propThis.getValue().toString()) + "</upnp:producer>";
				} else if (strDescriptorName.compareTo("director") == 0) {
					strMetadata += "<upnp:director>" + escapeXml(propThis.getValue().toString()) + "</upnp:director>";
				} else if (strDescriptorName.compareTo("genre") == 0) {
					strMetadata += "<upnp:genre>" + escapeXml(propThis.getValue().toString()) + "</upnp:genre>";
				} else if (strDescriptorName.compareTo("album") == 0) {
					strMetadata += "<upnp:album>" + escapeXml(propThis.getValue().toString()) + "</upnp:album>";
				} else if (strDescriptorName.compareTo("playlist") == 0) {
					strMetadata += "<upnp:playlist>" + escapeXml(propThis.getValue().toString()) + "</upnp:playlist>";
				} else if (strDescriptorName.compareTo("region") == 0) {
					strMetadata += "<upnp:region>" + escapeXml(propThis.getValue().toString()) + "</upnp:region>";
				} else if (strDescriptorName.compareTo("rating") == 0) {
					strMetadata += "<upnp:rating>" + escapeXml(propThis.getValue().toString()) + "</upnp:rating>";
				} else if (strDescriptorName.compareTo("toc") == 0) {
					strMetadata += "<upnp:toc>" + escapeXml(propThis.getValue().toString()) + "</upnp:toc>";
				} else if (strDescriptorName.compareTo("albumarturi") == 0) {
					String strAlbumArtURI = propThis.getValue().toString();

					// The dlna profileID is chosen by a case-insensitive substring test on the
					// URI: JPEG_TN when it contains formatid=13, JPEG_SM otherwise.
					if (strAlbumArtURI.toLowerCase().contains("formatid=13")) {
						strMetadata += "<upnp:albumArtURI dlna:profileID=\"JPEG_TN\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">" + escapeXml(propThis.getValue().toString())
								+ "</upnp:albumArtURI>";
					} else {
						strMetadata += "<upnp:albumArtURI dlna:profileID=\"JPEG_SM\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">" + escapeXml(propThis.getValue().toString())
								+ "</upnp:albumArtURI>";
					}
				} else if (strDescriptorName.compareTo("originaltracknumber") == 0) {
					strMetadata += "<upnp:originalTrackNumber>" + escapeXml(propThis.getValue().toString()) + "</upnp:originalTrackNumber>";
				} else if (strDescriptorName.compareTo("scheduledstarttime") == 0) {
					strMetadata += "<upnp:scheduledStartTime>" + escapeXml(propThis.getValue().toString()) + "</upnp:scheduledStartTime>";
				}
			}
		}

		// Resource Prop
		List<Res> listResources = content.getResources();
		for (int i = 0; i < listResources.size(); i++) {
			Res resThis = listResources.get(i);
			if (null != resThis) {
				// Each resource becomes one res element carrying only its non-null attributes;
				// null entries in the list are skipped.
				strMetadata += "<res";
				if (null != resThis.getProtocolInfo()) {
					strMetadata += " protocolInfo=\"" + escapeXml(resThis.getProtocolInfo().toString()) + "\"";
				}
				if (null != resThis.getBitrate()) {
					strMetadata += " bitrate=\"" + resThis.getBitrate() + "\"";
				}
				if (null != resThis.getDuration()) {
					strMetadata += " duration=\"" + resThis.getDuration() + "\"";
				}
				if (null != resThis.getNrAudioChannels()) {
					strMetadata += " nrAudioChannels=\"" + resThis.getNrAudioChannels() + "\"";
				}
				if (null != resThis.getBitsPerSample()) {
					strMetadata += " bitsPerSample=\"" + resThis.getBitsPerSample() + "\"";
				}
				if (null != resThis.getSampleFrequency()) {
					strMetadata += " sampleFrequency=\"" + resThis.getSampleFrequency() + "\"";
				}
				if (null != resThis.getColorDepth()) {
					strMetadata += " colorDepth=\"" + resThis.getColorDepth() + "\"";
				}
				if (null != resThis.getResolution()) {
					strMetadata += " resolution=\"" + resThis.getResolution() + "\"";
				}
				if (null != resThis.getSize()) {
					strMetadata += " size=\"" + resThis.getSize() + "\"";
				}
				strMetadata += ">";

				strMetadata += escapeXml(resThis.getValue());

				strMetadata += "</res>";
			}
		}

		strMetadata += "</item></DIDL-Lite>";
	}

	/**
	 * Rebuilds the DIDL-Lite string from the current fields instead of a Cling object, so
	 * restricted is always 0 and exactly one res element is written. Its attributes come from the
	 * first resource, and its URI comes from GetContentUri.
	 */
	public void GenerateMetaDataByCurData() {
		strMetadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">";

		strMetadata += "<item id=\"" + escapeXml(GetId()) + "\" parentID=\"" + escapeXml(GetParentId()) + "\" restricted=\"0\">";

		strMetadata += "<dc:title>" + escapeXml(GetTitle()) + "</dc:title>";
		strMetadata += "<upnp:class>" + GetUPnPClass() + "</upnp:class>";

		// These guards only skip null values. An item built by the URI constructor holds empty
		// strings, so it still gets empty elements such as an empty upnp:artist.
		if (GetDate() != null) {
			strMetadata += "<dc:date>" + GetDate() + "</dc:date>";
		}

		if (GetArtist() != null) {
			strMetadata += "<upnp:artist>" + escapeXml(GetArtist()) + "</upnp:artist>";
		}

		if (GetGenre() != null) {
			strMetadata += "<upnp:genre>" + escapeXml(GetGenre()) + "</upnp:genre>";
		}

		if (GetAlbum() != null) {
			strMetadata += "<upnp:album>" + escapeXml(GetAlbum()) + "</upnp:album>";
		}

		strMetadata += "<res";
		// GetProtocolInfo, GetDuration, GetResolution and GetSize return an empty string when
		// there are no resources, in which case each attribute is written with an empty value.
		if (GetProtocolInfo() != null) {
			strMetadata += " protocolInfo=\"" + escapeXml(GetProtocolInfo()) + "\"";
		}
		if (GetDuration() != null) {
			strMetadata += " duration=\"" + GetDuration() + "\"";
		}
		if (GetResolution() != null) {
			strMetadata += " resolution=\"" + GetResolution() + "\"";
		}
		if (GetSize() != null) {
			strMetadata += " size=\"" + GetSize() + "\"";
		}
		strMetadata += ">";
		strMetadata += escapeXml(GetContentUri());
		strMetadata += "</res>";

		strMetadata += "</item></DIDL-Lite>";
	}

	/**
	 * Replaces the resource vector with one MediaResource per non-null Res of the source object,
	 * keeping the source order.
	 */
	public void StoreResources(DIDLObject content) {
		vecResource.clear();

		List<Res> listResources = content.getResources();
		for (int i = 0; i < listResources.size(); i++) {
			Res resThis = listResources.get(i);
			if (null != resThis) {
				MediaResource m_Resource = new MediaResource(resThis);

				vecResource.add(m_Resource);
			}
		}
	}

	public String GetId() {
		return strId;
	}

	public void SetId(String strValue) {
		strId = strValue;
	}

	public String GetParentId() {
		return strParentId;
	}

	public void SetParentId(String strValue) {
		strParentId = strValue;
	}

	public String GetTitle() {
		return strTitle;
	}

	public void SetTitle(String strValue) {
		strTitle = strValue;
	}

	public String GetUPnPClass() {
		return strUPnPClass;
	}

	public void SetUPnPClass(String strValue) {
		strUPnPClass = strValue;
	}

	public String GetDescription() {
		return strDescription;
	}

	public void SetDescription(String strValue) {
		strDescription = strValue;
	}

	public String GetAlbumArtURI() {
		return strAlbumArtURI;
	}

	public void SetAlbumArtURI(String strValue) {
		strAlbumArtURI = strValue;
	}

	public String GetArtist() {
		return strArtist;
	}

	public void SetArtist(String strValue) {
		strArtist = strValue;
	}

	public String GetAlbum() {
		return strAlbum;
	}

	public void SetAlbum(String strValue) {
		strAlbum = strValue;
	}

	public String GetGenre() {
		return strGenre;
	}

	public void SetGenre(String strValue) {
		strGenre = strValue;
	}

	public String GetDate() {
		return strDate;
	}

	public void SetDate(String strValue) {
		strDate = strValue;
	}

	public String GetMetadata() {
		return strMetadata;
	}

	/**
	 * Derives the type from a case-insensitive substring of the UPnP class, tested in the order
	 * audio, video, image; for example, object.item.videoItem.movie yields MEDIATYPE_VIDEO.
	 */
	public int GetMediaType() {
		int iMediaType = MEDIATYPE_UNKNOWN;

		String strClass_LowerCase = strUPnPClass.toLowerCase();
		if (strClass_LowerCase.contains("audioitem")) {
			iMediaType = MEDIATYPE_AUDIO;
		} else if (strClass_LowerCase.contains("videoitem")) {
			iMediaType = MEDIATYPE_VIDEO;
		} else if (strClass_LowerCase.contains("imageitem")) {
			iMediaType = MEDIATYPE_IMAGE;
		}

		return iMediaType;
	}

	/**
	 * Reads the first resource only and returns an empty string when the vector is empty.
	 */
	public String GetProtocolInfo() {
		String strProtocolInfo = "";

		MediaResource resFirst = GetResource(0);
		if (null != resFirst) {
			strProtocolInfo = resFirst.GetProtocolInfo();
		}

		return strProtocolInfo;
	}

	public String GetDuration() {
		String strDuration = "";

		MediaResource resFirst = GetResource(0);
		if (null != resFirst) {
			strDuration = resFirst.GetDuration();
		}

		return strDuration;
	}

	/**
	 * Has no effect when the item has no resources.
	 */
	public void SetDuration(String strDuration) {
		MediaResource resFirst = GetResource(0);
		if (null != resFirst) {
			resFirst.SetDuration(strDuration);
		}
	}

	public String GetContentUri() {
		String strUri = "";

		for (int i = 0; i < vecResource.size(); i++) {
			MediaResource m_MediaResource = vecResource.get(i);
			if (null != m_MediaResource) {
				strUri = m_MediaResource.GetURI();

				try {
					URI uriThis = new URI(strUri);

					// Without a valid IP, take the first non-loopback URI
					if ((strValidIP.compareTo("") == 0) && (!strUri.contains("127.0.0.1"))) {
						return strUri;
					}

					if (uriThis.getHost().compareTo(strValidIP) == 0) {
						return strUri;
					}

				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached when nothing matched, so the result is the URI of the last non-null resource
		// examined, or an empty string when there are none.
		return strUri;
	}

	public String GetSize() {
		String strSize = "";

		MediaResource resFirst = GetResource(0);
		if (null != resFirst) {
			strSize = resFirst.GetSize();
		}

		return strSize;
	}

	public String GetResolution() {
		String strResolution = "";

		MediaResource resFirst = GetResource(0);
		if (null != resFirst) {
			strResolution = resFirst.GetResolution();
		}

		return strResolution;
	}

	public void SetIsContainer(Boolean bValue) {
		isContainer = bValue;
	}

	public Boolean GetIsContainer() {
		return isContainer;
	}

	public void SetIsPlaying(Boolean bValue) {
		isPlaying = bValue;
	}

	public Boolean GetIsPlaying() {
		return isPlaying;
	}

	public void SetAlbumId(Long lValue) {
		lAlbumId = lValue;
	}

	public Long GetAlbumId() {
		return lAlbumId;
	}
	
	public int GetSeekTime() {
		return iSeekTimeSec;
	}
	
	public void SetSeekTime(int iValue) {
		iSeekTimeSec = iValue;
	}

	@Override
	public boolean equals(Object that) {
		// Identity is the object id alone, so two entries with the same id are equal regardless of
		// their title or resources.
		return (that instanceof MediaItem) && this.strId.equals(((MediaItem) that).strId);
	}

	@Override
	public int hashCode() {
		// Uses the same id as equals, which keeps the two consistent when MediaItems are used as
		// hash keys.
		return (null == strId) ? 0 : strId.hashCode();
	}

	@Override
	public String toString() {
		return GetTitle();
	}

	/**
	 * Returns null rather than throwing when the position is past the end of the vector.
	 */
	private MediaResource GetResource(int iPosition) {
		MediaResource m_MediaResource = null;

		if (vecResource.size() > iPosition) {
			m_MediaResource = vecResource.get(iPosition);
		}

		return m_MediaResource;
	}
	
	public void AddResource(MediaResource m_MediaRes) {
		vecResource.add(m_MediaRes);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException { 
		// The shallow copy from super.clone shares the immutable String fields; only the resource
		// vector needs replacing, so the clone and the original never share MediaResource objects.
		MediaItem m_MediaItemClone = (MediaItem)super.clone(); 
		
		if(vecResource != null){
			m_MediaItemClone.vecResource = new Vector<MediaResource>();
			for(int i = 0; i < vecResource.size() ; i++){
				MediaResource m_MediaResourceBeClone = vecResource.get(i);
				// Null entries, and resources whose clone comes back null, are dropped, so the
				// clone can hold fewer resources than the original.
				if(null != m_MediaResourceBeClone){
					MediaResource m_MediaResourceClone = (MediaResource) m_MediaResourceBeClone.clone();
					if(null != m_MediaResourceClone)
						m_MediaItemClone.vecResource.add(m_MediaResourceClone);
				}
			}				
			return m_MediaItemClone;
		}	
		else
			return m_MediaItemClone;	
	}

	/**
	 * Rewrites the host part of the album art URI and of every resource URI to 127.0.0.1. The
	 * album art URI is changed only when it has scheme, host and port sections separated by
	 * colons.
	 */
	public void ReplaceUriForRelay() {
		// AlbumArtUri
		if (null != strAlbumArtURI) {
			String[] pstrUri = strAlbumArtURI.split("\\:");
			if (pstrUri.length >= 3) {// scheme, host and port: pstrUri[1] is the host
				pstrUri[1] = "//" + "127.0.0.1";

				strAlbumArtURI = "";
				for (int i = 0; i < pstrUri.length; i++) {
					strAlbumArtURI += pstrUri[i];
					if (i < pstrUri.length - 1) {
						strAlbumArtURI += ":";
					}
				}
			}
		}

		// Replace all resources
		for (int i = 0; i < vecResource.size(); i++) {
			MediaResource m_MediaResource = vecResource.get(i);
			if (null != m_MediaResource) {
				// Each resource rewrites its own URI, so the rewriting rule for resources is
				// MediaResource's own.
				m_MediaResource.ReplaceUriForRelay();
			}
		}
	}
}

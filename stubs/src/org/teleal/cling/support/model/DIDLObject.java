// Stands in for Cling 1.0's org.teleal.cling.support.model.DIDLObject over jUPnP (org.jupnp): one object of a
// DIDL-Lite document, with its properties and resources.
package org.teleal.cling.support.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DIDLObject
{
	public static class Property<V>
	{
		private final org.jupnp.support.model.DIDLObject.Property<?> property;

		protected Property()
		{
			this(null);
		}

		Property(org.jupnp.support.model.DIDLObject.Property<?> property)
		{
			this.property = property;
		}

		public String getDescriptorName()
		{
			return property.getDescriptorName();
		}

		@SuppressWarnings("unchecked")
		public V getValue()
		{
			return (V) value(property.getValue());
		}

		public static class DC
		{
			public static class DESCRIPTION extends Property<String>
			{
			}

			public static class DATE extends Property<String>
			{
			}
		}

		public static class UPNP
		{
			public static class ARTIST extends Property<PersonWithRole>
			{
			}

			public static class ALBUM extends Property<String>
			{
			}

			public static class GENRE extends Property<String>
			{
			}

			public static class ALBUM_ART_URI extends Property<URI>
			{
			}
		}
	}

	/** jUPnP's property class for each of the property classes above. */
	private static final Map<Class<?>, Class<?>> mapPropertyClasses = Map.of(
			Property.DC.DESCRIPTION.class, org.jupnp.support.model.DIDLObject.Property.DC.DESCRIPTION.class,
			Property.DC.DATE.class, org.jupnp.support.model.DIDLObject.Property.DC.DATE.class,
			Property.UPNP.ARTIST.class, org.jupnp.support.model.DIDLObject.Property.UPNP.ARTIST.class,
			Property.UPNP.ALBUM.class, org.jupnp.support.model.DIDLObject.Property.UPNP.ALBUM.class,
			Property.UPNP.GENRE.class, org.jupnp.support.model.DIDLObject.Property.UPNP.GENRE.class,
			Property.UPNP.ALBUM_ART_URI.class, org.jupnp.support.model.DIDLObject.Property.UPNP.ALBUM_ART_URI.class);

	private final org.jupnp.support.model.DIDLObject object;

	protected DIDLObject(org.jupnp.support.model.DIDLObject object)
	{
		this.object = object;
	}

	private static Object value(Object value)
	{
		if (value instanceof org.jupnp.support.model.PersonWithRole)
			return new PersonWithRole((org.jupnp.support.model.PersonWithRole) value);
		return value;
	}

	public String getId()
	{
		return object.getId();
	}

	public String getParentID()
	{
		return object.getParentID();
	}

	public String getTitle()
	{
		return object.getTitle();
	}

	public org.jupnp.support.model.DIDLObject.Class getClazz()
	{
		return object.getClazz();
	}

	public String getCreator()
	{
		return object.getCreator();
	}

	public boolean isRestricted()
	{
		return object.isRestricted();
	}

	/**
	 * A new list is built on each call, so adding to it leaves the object unchanged; Cling returns
	 * its own live list.
	 */
	public List<Res> getResources()
	{
		List<Res> listResources = new ArrayList<Res>();
		for (org.jupnp.support.model.Res res : object.getResources())
			listResources.add(new Res(res));
		return listResources;
	}

	@SuppressWarnings("rawtypes")
	public List<Property> getProperties()
	{
		List<Property> listProperties = new ArrayList<Property>();
		for (org.jupnp.support.model.DIDLObject.Property<?> property : object.getProperties())
			listProperties.add(new Property<Object>(property));
		return listProperties;
	}

	/** The first value of this property, null when the object has none. */
	public <V> V getFirstPropertyValue(Class<? extends Property<V>> propertyClass)
	{
		List<V> listValues = getPropertyValues(propertyClass);
		return listValues.isEmpty() ? null : listValues.get(0);
	}

	@SuppressWarnings("unchecked")
	public <V> List<V> getPropertyValues(Class<? extends Property<V>> propertyClass)
	{
		List<V> listValues = new ArrayList<V>();
		// A property class missing from the map gives null here, so the isInstance call below
		// throws; Cling's DIDLObject returns an empty list.
		Class<?> jupnpClass = mapPropertyClasses.get(propertyClass);
		for (org.jupnp.support.model.DIDLObject.Property<?> property : object.getProperties())
		{
			if (jupnpClass.isInstance(property))
				listValues.add((V) value(property.getValue()));
		}
		return listValues;
	}
}

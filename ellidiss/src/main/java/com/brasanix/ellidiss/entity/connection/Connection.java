/*
 * Links one output port to a set of destinations: the source is an event or data output port, and
 * the targets are event input ports, data input ports and simple resources. processProperties
 * resolves all of these from "source" and "destination" properties and then subscribes this
 * connection to its source, so nothing flows until it has run. After that, signals from the source
 * reach onEventPort or onDataPort and are forwarded to every matching destination. Event signals
 * also lock or unlock the destination resources. start and stop only forward to child entities.
 */
package com.brasanix.ellidiss.entity.connection;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.dataPort.DataPortEvent;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventDataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.ProvideSubProgram;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.resource.SimpleResource;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

public class Connection extends Entity implements IInternalData
{

	/**
	 * Set when a "source" property resolves to an EventPortOut, and null otherwise; it is also the
	 * locker identity passed to resources and ports.
	 */
	protected EventPortOut coSourceEvent;
	protected ArrayList< EventPortIn > coDestinationsEvent;
	protected DataPortOut coSourceData;
	protected ArrayList< DataPortIn > coDestinationsData;
	/**
	 * Resources reached by this connection, locked on "<" and unlocked on ">" with the event
	 * source as the locker.
	 */
	protected ArrayList< SimpleResource > coDestinationsResource;

	public Connection( IPluginDescriptor poDescriptor )
	{
		super( poDescriptor );

		coSourceEvent = null;
		coDestinationsEvent = new ArrayList< EventPortIn >();
		coSourceData = null;
		coDestinationsData = new ArrayList< DataPortIn >();
		coDestinationsResource = new ArrayList< SimpleResource >();
	}

	public void start()
	{
		for( IEntity loEntity : coChildren )
		{
			loEntity.start();
		}
	}

	public void stop()
	{
		for( IEntity loEntity : coChildren )
		{
			loEntity.stop();
		}
	}

	public ArrayList< EventPortIn > getDestinationsEvent()
	{
		return coDestinationsEvent;
	}

	public ArrayList< SimpleResource > getDestinationsResource()
	{
		return coDestinationsResource;
	}

	/**
	 * Children are processed first, then every property value is looked up as an entity id. The
	 * key "source" sets the source, and any key containing "destination", such as "destination_2",
	 * adds a destination, so several destination properties can coexist. An id that is not found
	 * adds an Entity_ID_NOT_FOUND error and is skipped.
	 */
	public void processProperties() throws NumberFormatException, SAXException
	{
		for( IEntity loEntity : coChildren )
		{
			loEntity.processProperties();
		}

		HashMap< String, ArrayList< String > > loProperties = getProperties();

		Iterator< Map.Entry< String, ArrayList< String > > > it = loProperties.entrySet().iterator();

		while( it.hasNext() )
		{
			Map.Entry< String, ArrayList< String > > e = it.next();
			ArrayList< String > loValues = e.getValue();
			for( String loValue : loValues )
			{
				IEntity loEntity = findEntityById( loValue );

				if( loEntity == null )
				{
					addError( "Entity_ID_NOT_FOUND", loValue );
				}
				else if( "source".equals( e.getKey() ) )
				{
					if( loEntity instanceof EventPortOut )
					{
						coSourceEvent = ( EventPortOut )loEntity;
						// Subscribing here is what routes this port's signals to onEventPort.
						coSourceEvent.addEventPortListener( this );
					}
					else if( loEntity instanceof DataPortOut )
					{
						coSourceData = ( DataPortOut )loEntity;
						coSourceData.addDataPortListener( this );
					}
					else
					{
						addError( "No event or data port source for connexion ", getId() );
						Logger.getLogger( "ellidiss" ).log( Level.SEVERE, "No event or data port source for connexion \'" + getId() + "\'" );
					}
				}
				else if( e.getKey().contains( "destination" ) )
				{
					// EventDataPortIn is tested separately but is stored through an EventPortIn
					// cast, which requires it to be an EventPortIn; onDataPort later picks these
					// entries out of the event list.
					if( loEntity instanceof EventPortIn || loEntity instanceof EventDataPortIn )
					{
						coDestinationsEvent.add( ( EventPortIn )loEntity );
					}
					else if( loEntity instanceof DataPortIn )
					{
						coDestinationsData.add( ( DataPortIn )loEntity );
					}
					else if( loEntity instanceof SimpleResource )
					{
						coDestinationsResource.add( ( SimpleResource )loEntity );
					}
					else
					{
						addError( "No event or data port or resource destination ", getId() );
						Logger.getLogger( "ellidiss" ).log( Level.SEVERE, "No event or data port or resource destination \'" + loValue+"\' for connexion \'" + getName() + "\'" );
					}
				}
			}
		}

		// Wiring after resolution happens only with an event source: ProvideSubProgram
		// destinations are told their source, and each resource records the source as a potential
		// locker. A data-only connection skips this, and a connection with neither source gets an
		// error.
		if( coSourceEvent != null )
		{
			for( EventPortIn loEventPortIn : coDestinationsEvent )
			{
				if( loEventPortIn instanceof ProvideSubProgram )
				{
					((ProvideSubProgram) loEventPortIn).setSource( coSourceEvent );
				}
			}

			for( SimpleResource loEvent : coDestinationsResource )
			{
				loEvent.addPotentialLockers( coSourceEvent );
			}
		}
		else if( coSourceData == null )
		{
			addError( "Connection without source", getId() );
		}
	}

	/**
	 * Sends the parameter to each event destination, turning "!" into "?". For example, "!"
	 * enables every EventPortIn with "?", while "<" passes through unchanged and also locks every
	 * destination resource.
	 */
	public void onEventPort( EventPortEvent poEvent )
	{
		for( EventPortIn loEventPort : coDestinationsEvent )
		{
			if( "!".equals( poEvent.cSParameter ) )
			{
				loEventPort.enable( "?", coSourceEvent );
			}
			else
			{
				loEventPort.enable( poEvent.cSParameter, coSourceEvent );
			}
		}

		if( "<".equals( poEvent.cSParameter ) )
		{
			for( SimpleResource loSimpleResource : coDestinationsResource )
			{
				loSimpleResource.lock( coSourceEvent );
			}
		}

		if( ">".equals( poEvent.cSParameter ) )
		{
			for( SimpleResource loSimpleResource : coDestinationsResource )
			{
				loSimpleResource.unlock( coSourceEvent );
			}
		}
	}

	/**
	 * Data destinations get the same "!" to "?" translation as in onEventPort. EventDataPortIn
	 * entries in the event list also receive the parameter, but without translation, so "!"
	 * arrives at them as "!".
	 */
	public void onDataPort( DataPortEvent poEvent )
	{
		for( DataPortIn loDataPort : coDestinationsData )
		{
			if( "!".equals( poEvent.cSParameter ) )
			{
				loDataPort.enable( "?", coSourceEvent );
			}
			else
			{
				loDataPort.enable( poEvent.cSParameter, coSourceEvent );
			}
		}

		for( EventPortIn loDataPortIn : coDestinationsEvent )
		{
			if( loDataPortIn instanceof EventDataPortIn )
			{
				loDataPortIn.enable( poEvent.cSParameter, coSourceEvent );
			}
		}
	}

	@Override
	public Connection clone()
	{
		return null;
	}

	public IRenderableObject createRenderable()
	{
		return new RenderableConnection( this );
	}

	/**
	 * Parsing uses the base Entity handler, with no elements specific to connections.
	 */
	public ChainedHandler fromXML()
	{
		return new Entity.EntityHandler();
	}
}

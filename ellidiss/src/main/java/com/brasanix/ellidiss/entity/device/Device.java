/*
 * Groups ports and other child entities into a device that is built from XML, ticked by a
 * scheduled execution unit and able to push signals out of its ports. DeviceHandler treats the
 * first "entity" element as the device itself and turns each nested one into a plugin child that
 * is registered with the VirtualMachine. processProperties then processes the children, subscribes
 * to port state changes and records the device's ports in a static map shared by all devices.
 * start and stop resume or suspend the begin unit, whose run forwards beginTick to every child.
 */
package com.brasanix.ellidiss.entity.device;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.ChangeStateEvent;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IChangeStateListener;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.MessageEvent;
import com.brasanix.ellidiss.entity.port.Port;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.port.outputTime.IOutputTime;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Device extends Entity implements IInternalData, IChangeStateListener
{
	/**
	 * Maps each device id to a map from port id to the simple class name of that port; it is
	 * filled by processProperties, and processing the same id again replaces its entry.
	 */
	protected static HashMap< String, HashMap< String, String > > coMapDevices = new HashMap< String, HashMap< String, String > >();
	
    /**
     * Exceptions from beginTick are caught and logged here, so they do not propagate out of run.
     */
    private ExecUnit coBeginExecUnit = new ExecUnit()
	{
		public void run()
		{
			try
			{
                Device.this.beginTick();
			}
			catch( Exception ex ) 
			{
				Logger.getLogger( "ellidiss" ).log( Level.SEVERE, "Begin ExeUnit error Device : " + Device.this.getName(), ex );
			}
		}
	};
	
	public Device( IPluginDescriptor poDescriptor )
	{
		super( poDescriptor );

		coBeginExecUnit.setGroup( 10 );

	}
	
	public static HashMap< String, HashMap< String, String > > getDevices()
	{
		return coMapDevices;
	}
	
	/**
	 * Event ports always fire, and a null parameter becomes "!"; data ports fire only when the
	 * parameter is not null. Before enabling a port, each send attaches a new OUTPUT_TIME_START
	 * output-time plugin to it.
	 */
	public void sendToPortOut( IEntity loPortOut, String pSParameter )
	{
		if( loPortOut instanceof EventPortOut )
		{
			IOutputTime loOutputTime = PluginsRegistry.getInstance().newInstance( IOutputTime.class, "OUTPUT_TIME_START" );
			( ( EventPortOut )loPortOut ).setOutputTime( loOutputTime );
			loOutputTime.setPortOut( loPortOut );
			
			String lSParameter = pSParameter==null ? "!" : pSParameter;
			( ( EventPortOut )loPortOut ).enable( lSParameter );
		}
		else if( pSParameter != null )
		{
			IOutputTime loOutputTime = PluginsRegistry.getInstance().newInstance( IOutputTime.class, "OUTPUT_TIME_START" );
			if( loPortOut instanceof DataPortOut )
			{
				( ( DataPortOut )loPortOut ).setOutputTime( loOutputTime );
				loOutputTime.setPortOut( loPortOut );
				( ( DataPortOut )loPortOut ).enable( pSParameter );
			}
		}
	}

	/**
	 * Passes a child port's state change upward, tagged "DEVICE " plus the port id; for example, a
	 * change on port "p1" is fired as "DEVICE p1".
	 */
	public void changeState( ChangeStateEvent poEvent )
	{
		fireChangeState( poEvent.cSOldState, poEvent.cSNewState, "DEVICE " + ( ( Entity )poEvent.getSource() ).getId() );
	}

	public void sendMessage( MessageEvent poEvent )
	{
	}
	
	public void beginTick()
	{
		for( IEntity loEntity : coChildren )
		{
			loEntity.beginTick();
		}
	}
	
	public void endTick()
	{
		for( IEntity loEntity : coChildren )
		{
			loEntity.endTick();
		}
	}

	@Override
	public Device clone()
	{
		return null;
	}

	public IRenderableObject createRenderable()
	{
		return new RenderableDevice( this );
	}

	/**
	 * Only the begin unit is resumed here; children are not started, and this class has no unit
	 * for endTick.
	 */
	public void start()
	{
		coBeginExecUnit.setSuspended( false );
	}

	public void stop()
	{
		coBeginExecUnit.setSuspended( true );
	}

	/**
	 * Every child is processed, but only Port children are listened to and recorded in the port
	 * map.
	 */
	@Override
	public void processProperties() throws NumberFormatException, SAXException
	{
		HashMap< String, String > loMapPorts = new HashMap< String, String>();
				
		for( IEntity loEntity : coChildren )
		{
			loEntity.processProperties();

			if( loEntity instanceof Port )
			{
				loEntity.addChangeStateListener( this );
				loMapPorts.put( loEntity.getId(), loEntity.getClass().getSimpleName() );
			}
		}
		
		coMapDevices.put( getId(), loMapPorts );
	}

	public ChainedHandler fromXML()
	{
		return new DeviceHandler();
	}

	protected class DeviceHandler extends Entity.EntityHandler
	{
		/**
		 * True until the first "entity" element is seen; that element names this device, and every
		 * later one becomes a child.
		 */
		boolean cbCurrentNode = true;

		private IEntity coEntity;

		protected DeviceHandler()
		{
			super();
		}

		@Override
		public void startElement( String pSUri, String pSLocalName, String pSName, Attributes poAttributes ) throws SAXException, NumberFormatException
		{
			if( "property".equals( pSName ) )
			{
				String lSName = poAttributes.getValue( "name" );
				String lSValue = poAttributes.getValue( "value" );

				// Only empty-string names or values are filtered out; an absent attribute gives
				// null, which passes this check.
				if( !"".equals( lSName ) && !"".equals( lSValue ) )
				{
					Device.this.addProperty( lSName, lSValue );
				}
			}

			if( "entity".equals( pSName ) )
			{
				String lSType = poAttributes.getValue( "type" );
				if( cbCurrentNode )
				{
					Device.this.cSName = poAttributes.getValue( "name" );
					if( Device.this.cSName == null )
					{
						throw new SAXException( "entity '" + lSType + "' node : Attribute \'name\' required." );
					}
					cbCurrentNode = false;
				}
				else
				{
					if( lSType == null )
					{
						throw new SAXException( "'entity' node : Attribute \'type\' required." );
					}

					// Instantiate the plugin matching the entity type
					coEntity = PluginsRegistry.getInstance().newInstance( IEntity.class, lSType );
					if( coEntity == null )
					{
						throw new SAXException( "Unknowed type or no plugin found for '" + lSType + "'" );
					}

					// The child's own handler takes over parsing of its subtree before the child
					// is added here and registered.
					startSubParse( coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes );
					Device.this.addEntity( coEntity );

					// If registration is refused, for example because the name already exists, the
					// whole parse is aborted.
					if( !VirtualMachine.getInstance().register( coEntity ) )
					{
						throw new SAXException( "ResourcesHandler : '" + coEntity.getName() + "' already exists." );
					}
				}
			}
		}

		protected void endOfSubParse( ChainedHandler pPoSubHandler ) throws SAXException
		{
		}
		
		/**
		 * A closing "entity" tag ends this handler through endDocument.
		 */
		public void endElement( String pSUri, String pSLocalName, String pSName ) throws SAXException
		{
			if( "entity".equals( pSName ) )
			{
				endDocument();
			}
		}
	}
}

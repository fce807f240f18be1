/*
 * Starts the simulator and keeps it running. main reads the software descriptor into a
 * SoftwareVersion, then calls execute with an extra "pause" switch. execute works from the
 * configuration. It sets up the socket, named-pipe and HTTP channels, can start a keyboard thread,
 * and links a text viewport of the VirtualMachine scene to standard output. Last, it loads each
 * remaining command-line token as a file. KeyboardManager polls standard input and drives the
 * shared Scheduler: it can pause, resume or stop it, and it writes a chronogram file taken from
 * the root entity.
 */
package com.brasanix.ellidiss;

import com.brasanix.ellidiss.communication.ChannelNamedPipe;
import com.brasanix.ellidiss.communication.ChannelSocket;
import com.brasanix.ellidiss.communication.Communication;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.server.http.ServerHTTP;
import com.brasanix.ellidiss.simulator.SimulatorControl;
import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.ERunningStatus;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vagent.render.ISceneViewport;
import com.brasanix.vagent.render.gui.IRenderComponent;
import com.brasanix.vagent.render.gui.ViewportContainer;
import com.brasanix.vagent.spi.Registry;
import com.brasanix.vcore.util.AbstractMain;
import com.brasanix.vcore.util.Configuration;
import com.brasanix.vcore.util.commandline.Switch;
import com.brasanix.vcore.util.commandline.ValuedSwitch;
import com.brasanix.vcore.util.version.SoftwareVersion;
import com.brasanix.vcore.xml.sax.DefaultChainedHandlersManager;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Classe principale du simulateur.
 */
public class Main extends AbstractMain
  {
  //Nom du fichier a charger
  protected String cSFile = "";

  /**
   *  Constructeur de l'application.
   */
  private Main( final SoftwareVersion poVersion )
    {
    // The version built in main goes to AbstractMain unchanged.
    super( poVersion );
    }

  /**
   * Lit les commandes clavier (sortie, pause, reprise, sauvegarde du chronogramme).
   */
  class KeyboardManager
      extends Thread
    {
    InputStreamReader reader = new InputStreamReader( System.in );
    /**
     * The scheduler is fetched once, when the thread object is built; every key command acts on
     * this instance.
     */
    final Scheduler loScheduler = Scheduler.getScheduler();

    @Override
    public void run()
      {
      try
        {
        // liLoop is never changed, so the loop only ends through System.exit or an exception.
        int liLoop = 1;
        BufferedReader loReader = new BufferedReader( reader );
        boolean lbSnapShot = false;
        while ( liLoop == 1 )
          {
          // Checking ready() keeps readLine from blocking, so the snapshot check below runs on
          // every pass even when no key arrives.
          if ( loReader.ready() )
            {
            String key = loReader.readLine();
            // 's' ends the whole process whatever the scheduler status.
            if ( "s".equals( key ) || "S".equals( key ) )
              {
              System.out.println( "SIMULATOR EXIT." );
              System.exit( 0 );
              }
            // 'p' and 'f' only count while the scheduler reports RUNNING.
            if ( loScheduler.getRunningStatus() == ERunningStatus.RUNNING )
              {
              if ( "p".equals( key ) || "P".equals( key ) )
                {
                loScheduler.setRunningMode( ERunningMode.PAUSE );
                System.out.println( "SIMULATOR PAUSED ('r' to resume)" );
                }
              if ( "f".equals( key ) || "F".equals( key ) )
                {
                loScheduler.setRunningMode( ERunningMode.PAUSE );
                // The file is not written here; the flag defers it until the scheduler actually
                // reports PAUSING.
                lbSnapShot = true;
                }
              }
            //On voit si le simulateur est en pause
            if ( loScheduler.getRunningStatus() == ERunningStatus.PAUSING )
              {
              // 'r' only resumes from PAUSING; pressed while running it does nothing.
              if ( "r".equals( key ) || "R".equals( key ) )
                {
                loScheduler.setRunningMode( ERunningMode.RUN );
                }
              }
            }
          //On vient de cliquer sur snap et le moteur est en pause
          if ( lbSnapShot && loScheduler.getRunningStatus() == ERunningStatus.PAUSING )
            {
            StringBuffer lSSnapShot = new StringBuffer();
            Entity.getRoot().snapShot( lSSnapShot );
            // The file sits in the working directory and is overwritten by each snapshot.
            FileWriter writer = new FileWriter( "./chronogramme.txt" );
            // The legend gives the character used for each thread state in the snapshot text that
            // follows.
            writer.write( "THREAD STATE SUSPENDED         : .\n" );
            writer.write( "THREAD STATE RUNNING           : |\n" );
            writer.write( "THREAD STATE READY             : _\n" );
            writer.write( "THREAD STATE AWAITING_RETURN   : *\n" );
            writer.write( "THREAD STATE AWAITING_RESOURCE : ~\n\n" );
            writer.write( lSSnapShot.toString() );
            writer.close();
            System.out.println( "FILE SAVE 'chronogramme.txt' ('r' to resume)" );
            // Clearing the flag writes one file per 'f'.
            lbSnapShot = false;
            }
          }
        }
      catch ( IOException e )
        {
        System.out.println( "Keyboard manager IOException : " + e.getMessage() );
        System.exit( 0 );
        }
      finally
        {
        // System.exit does not return, so this is only reached when an exception other than
        // IOException leaves the try block.
        System.out.println( "Keyboard manager Exception" );
        System.exit( 0 );
        }
      }

    }

  /**
   *  Execution de l'application.
   * @param paoTokens : Switchs complémentaires.
   */
  @Override
  protected void execute( final String[] paSArgs, final Switch[] paoTokens )
    {
    super.execute( paSArgs, paoTokens );

    // Only a positive pause value replaces the refresh delay; with pause=500, refresh-delay
    // becomes 500, while 0 leaves it unchanged.
    final int liValue = Configuration.getInt( "/commandline/pause" );
    if ( liValue > 0 )
      {
      Configuration.set( "/user/chronogram/refresh-delay", liValue );
      }

    // Start the service communication pipe
    if ( Configuration.getInt( "/user/communication/socket/port_command" ) != 0 && Configuration.getInt( "/user/communication/socket/port_data" ) != 0 )
      {
      Communication.getInstance().addChannel( new ChannelSocket() );
      }
    if ( Configuration.getString( "/user/communication/pipe/read" ) != null && Configuration.getString( "/user/communication/pipe/write" ) != null )
      {
      Communication.getInstance().addChannel( new ChannelNamedPipe() );
      }
    // Communication is started even when no channel was added.
    Communication.getInstance().start();
    // The HTTP control server starts only when its port is set.
    final int liHTTPPort = Configuration.getInt( "/user/communication/http/port" );
    if ( liHTTPPort != 0 )
      {
      new ServerHTTP( liHTTPPort ).start();
      }

    if ( Configuration.getBoolean( "/user/scheduler/keyboard" ) )
      {
      KeyboardManager keyboardManager = new KeyboardManager();
      keyboardManager.start();
      }

    final VirtualMachine loVM = VirtualMachine.getInstance();
    final Registry loRegistry = Registry.getRegistry();

    // A null viewport only turns off text display; startup goes on.
    final ISceneViewport loSceneViewport = loRegistry.createSceneViewport( "Text" );
    if ( loSceneViewport == null )
      {
      System.err.println( "Avertissement : Aucun viewport Text disponible sur le systeme - L'affichage Texte sera desactive" );
      }
    else
      {
      loSceneViewport.setScene( loVM.getScene() );
      final ViewportContainer loVPContainer = new ViewportContainer();
      if ( !loVPContainer.addViewportToBack( loSceneViewport ) )
        {
        System.err.println( "Avertissement : Le viewport utilise une technologie non disponible sur le systeme" );
        }
      else
        {
        try
          {
          // The class is loaded by name and setStream is called by reflection, so the text
          // component writes to System.out. Any failure is ignored and the run continues without
          // text output.
          final Class< ? > loClass = Class.forName( "com.brasanix.vagent.render.gui.StreamTextComponent" );
          final IRenderComponent loTextComponent = loRegistry.createRenderComponent( loClass, new String[] { "GenericText" } );
          if ( loTextComponent != null )
            {
            loClass.getMethod( "setStream", new Class[] { OutputStream.class } )
                .invoke( loTextComponent, new Object[] { System.out } );
            loTextComponent.setViewports( loVPContainer );
            }
          }
        catch ( final Exception poEx )
          {
          }
        }
      }

    try
      {
      // The host=, portData= and portCommand= tokens are skipped; every other token is loaded as a
      // file, in command-line order.
      final List< String > loTokens = Configuration.getCommandLineExtraTokens();
      for ( String loToken : loTokens )
        {
        // Deja traite
        if ( loToken.startsWith( "host=" ) || loToken.startsWith( "portData=" ) || loToken.startsWith( "portCommand=" ) )
          {
          continue;
          }
        SimulatorControl.getInstance().loadFile( loToken, false );

        }
      }
    catch ( Throwable leThrowable )
      {
      // The first failure stops the loading of later files and is reported as a fatal error.
      SimulatorControl.getInstance().fatalError( "Error : " + leThrowable.getLocalizedMessage() );
      }
    }

  /**
   *  Gestion du point d'entre de l'application.
   * @param paSArgs arguments de la machine.
   */
  public static void main( final String[] paSArgs )
    {
    final SoftwareVersion loSoftwareVersion = new SoftwareVersion();

    try
      {
      // The descriptor is read from the class path into loSoftwareVersion through its chained SAX
      // handler.
      final XMLReader loXMLReader = XMLReaderFactory.createXMLReader();
      loXMLReader.setContentHandler( new DefaultChainedHandlersManager( loSoftwareVersion.fromXML() ) );
      loXMLReader.parse( new InputSource( ClassLoader.getSystemResourceAsStream( "META-INF/version/softwaredescriptor.xml" ) ) );
      }
    catch ( Exception leSAX )
      {
      // Any failure here, including a missing resource, ends startup with an InternalError.
      throw new InternalError( "Software corrupted." );
      }

    // The pause switch takes an Integer and defaults to 500.
    new Main( loSoftwareVersion ).execute
        (
            paSArgs,
            new Switch[] { new ValuedSwitch( "pause", "Indique le delai d'attente entre deux pas de simulation en ms", Integer.class, new Integer( 500 ) ) }
        );
    }
  }

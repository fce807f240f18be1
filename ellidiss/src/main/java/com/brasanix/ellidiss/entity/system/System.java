/*
 * Entity that groups child entities, builds itself from XML and forwards start and stop to every
 * child. Its SAX handler stores property elements as properties. The first root or entity element
 * gives the system its name, and each later entity element creates a child through the plugin
 * registry. The child's own handler parses that child, and the child is then added here and
 * registered with the VirtualMachine.
 */
package com.brasanix.ellidiss.entity.system;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class System extends Entity implements IInternalData {
  public System(final IPluginDescriptor poDescriptor) {
    super(poDescriptor);
  }

  @Override
  public void start() {
    for (final IEntity loEntity : coChildren)
      loEntity.start();
  }

  @Override
  public void stop() {
    for (final IEntity loEntity : coChildren)
      loEntity.stop();
  }

  @Override
  public System clone() {
    return null;
  }

  @Override
  public ChainedHandler fromXML() {
    return new SystemHandler();
  }

  protected class SystemHandler extends EntityHandler {
    /**
     * This field specify the current node to process.
     */
    boolean cbCurrentNode = true;
    /**
     * Child created for the latest entity element; overwritten for each new one.
     */
    private IEntity coEntity;

    protected SystemHandler() {
      super();
    }

    @Override
    public void startElement(final String pSUri, final String pSLocalName, final String pSName,
      final Attributes poAttributes) throws SAXException, NumberFormatException {
      // On d?finit les propriétés du similateur par les propriétés systemes chargées, à la racine
      // des fichiers XML
      if ("property".equals(pSName)) {
        final String lSName = poAttributes.getValue("name");
        final String lSValue = poAttributes.getValue("value");

        // Empty names or values are skipped, but a missing attribute (null) still passes this
        // check.
        if (!"".equals(lSName) && !"".equals(lSValue)) {
          System.this.addProperty(lSName, lSValue);
        }
      }

      if (("root".equals(pSName)) || ("entity".equals(pSName))) {
        final String lSType = poAttributes.getValue("type");

        // The first matching element describes this system itself, so only its name is taken and
        // no child is created.
        if (cbCurrentNode) {
          System.this.cSName = poAttributes.getValue("name");
          if (System.this.cSName == null)
            throw new SAXException("entity '" + lSType + "' node : " + "Attribute 'name' required.");

          cbCurrentNode = false;
        } else {
          if (lSType == null || "".equals(lSType))
            throw new SAXException("'entity' node : " + "Attribute 'type' required.");

          // The type attribute selects which IEntity plugin is instantiated.
          coEntity =
            PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
          if (coEntity == null)
            throw new SAXException("Unknowed type or no plugin found for '" + lSType + "'");

          // Parsing passes to the child's own handler, starting with the current element's
          // attributes.
          startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);

          // The child is added before registration, so a name rejected as a duplicate is already
          // among the children when the exception is thrown.
          System.this.addEntity(coEntity);
          if (!VirtualMachine.getInstance().register(coEntity))
            throw new SAXException("ProcessHandler : '" +
              coEntity.getName() + "' already exists.");
        }
      }
    }

    @Override
    public void endElement(final String pSUri, final String pSLocalName, final String pSName)
      throws SAXException {
      // A closing entity tag ends this handler's parse through endDocument.
      if ("entity".equals(pSName)) {
        // Terminate the node
        endDocument();
      }
    }

    @Override
    protected void endOfSubParse(final ChainedHandler pPoSubHandler) throws SAXException {
    }
  }
}

/*
 * Models a piece of code as a flat, index-addressed list of instructions that executeInstruction
 * runs one step at a time, built from the entity's Instruction children. initCode expands each
 * child with a compute execution time into that many plugin "INSTRUCTION" steps and snapshots the
 * result in coInstructionsStore. executeInstruction advances ciCounterInstruction; at the end it
 * restores that snapshot, resets the enclosing thread's variables and fires a Complete CodeEvent
 * to the registered listeners. While the code runs, insertCode and insertForCode splice a called
 * code's instructions in place of the one at the counter, and processProperties swaps instructions
 * for property-specific plugin instances after parsing.
 */
package com.brasanix.ellidiss.entity.code;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.communication.Communication;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.instruction.Instruction;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.EDispatchTransition;
import com.brasanix.ellidiss.entity.variable.Variable;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Random;

import javax.swing.event.EventListenerList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Code extends Entity implements IInternalData, ICode
{

	/**
	 * Code number
	 */
	public static int ciCounterCode = 0;
	/**
	 * List of instructions
	 */
	protected final ArrayList<Instruction> coInstructions;
	/**
	 * List of instructions used for save
	 */
	protected final ArrayList<Instruction> coInstructionsStore;
	/**
	 * Parameters mapping
	 */
	protected HashMap<String, String> coParametersMapping;
	/**
	 * Listener on code
	 */
	protected final EventListenerList coCodeEventListeners;
	/**
	 * Worst-Case Execution Time
	 */
	protected int ciWCET;

	/**
	 * When true, computeExecutionTime redraws the length of each run of variable-computation
	 * instructions.
	 */
	protected boolean cbHasVariableInstructionComputeExecutionTime;
	/**
	 * Reset to their initial values whenever any code of the same thread completes a run.
	 */
	protected final ArrayList<Variable> coVariables;

	/**
	 * Counter of instruction
	 */
	protected int ciCounterInstruction = 0;

	public Code(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);

		++ciCounterCode;

		coCodeEventListeners = new EventListenerList();
		coInstructions = new ArrayList<Instruction>();
		coInstructionsStore = new ArrayList<Instruction>();
		coParametersMapping = new HashMap<String, String>();
		ciWCET = 0;

		cbHasVariableInstructionComputeExecutionTime = false;
		coVariables = new ArrayList<Variable>();

		cSDefaultName = "main";
	}

	@Override
	public void start()
	{
		// Start children entities
		for (IEntity loEntity : coChildren)
		{
			loEntity.start();
		}
	}

	@Override
	public void stop()
	{
		// Stop children entities
		for (IEntity loEntity : coChildren)
		{
			loEntity.stop();
		}
	}

	/* (non-Javadoc)
	 * @see com.brasanix.ellidiss.entity.code.ICode#getWCET()
	 */
	@Override
	public int getWCET()
	{
		return ciWCET;
	}

	/**
	 * Set the Worst-Case Execution Time
	 *
	 * @param piWCET
	 */
	public void setWCET(int piWCET)
	{
		this.ciWCET = piWCET;
	}

	/**
	 * @return the parametersMapping
	 */
	@Override
	public HashMap<String,String> getParametersMapping()
	{
		return coParametersMapping;
	}

	/**
	 * Retourne la liste des instructions
	 *
	 * @return liste des instructions
	 */
	@Override
	public ArrayList<Instruction> getInstructions()
	{
		return coInstructions;
	}

	/**
	 * Retourne le nombre d'instruction du code
	 *
	 * @return nombre d'instruction
	 */
	@Override
	public int getNbInstructions()
	{
		return coInstructions.size();
	}

	/**
	 * Retourne le compteur d'instruction
	 *
	 * @return le compteur d'instruction
	 */
	public int getCounterInstruction()
	{
		return ciCounterInstruction;
	}

	/**
	 * Set compteur d'instruction
	 *
	 * @param piCounterInstruction
	 */
	public void setCounterInstruction(int piCounterInstruction)
	{
		ciCounterInstruction = piCounterInstruction;
	}

	/**
	 * @return the coVariables
	 */
	ArrayList<Variable> getVariables()
	{
		return coVariables;
	}

	/**
	 * ajoute un écouteur sur le code
	 *
	 * @param poListener
	 */
	@Override
	public void addCodeEventListener(ICodeEventListener poListener)
	{
		// Duplicates are detected by entity id, and only when both the new listener and a
		// registered one are Entity instances; any other listener is added again even if it is
		// already present.
		boolean lbFind = false;
		// Guaranteed to return a non-null array
		final Object[] laoListeners = coCodeEventListeners.getListenerList();

		// verifie si l'écouteur n'existe pas déjà
		for (int i = laoListeners.length - 2; i >= 0; i -= 2)
		{
			if (laoListeners[i + 1] instanceof Entity && poListener instanceof Entity)
			{
				final Entity e1 = (Entity) laoListeners[i + 1];
				final Entity e2 = (Entity) poListener;
				if (e1.getId().equals(e2.getId()))
				{
					lbFind = true;
					break;
				}
			}
		}

		//if the listener doesn't exist then add them in the listener list
		if (!lbFind)
		{
			coCodeEventListeners.add(ICodeEventListener.class, poListener);
		}
	}

	/**
	 * Supprime un écouteur sur le code
	 *
	 * @param poListener
	 */
	@Override
	public void removeCodeEventListener(ICodeEventListener poListener)
	{
		coCodeEventListeners.remove(ICodeEventListener.class, poListener);
	}

	/**
	 *
	 * @return the entity thread or null
	 */
	public SimpleThread findThreadParent()
	{
		SimpleThread loThread = null;

		// Walks up the parent chain and returns the nearest SimpleThread ancestor, or null once a
		// null parent is reached.
		IEntity loParent = getParent();
		while (loParent != null)
		{
			if (loParent instanceof SimpleThread)
			{
				loThread = (SimpleThread) loParent;
				break;
			}
			loParent = loParent.getParent();
		}

		return loThread;
	}

	/**
	 * fired an event to listeners on the code
	 *
	 * @param pEDispatchTransition
	 */
	protected void fireCodeEvent(EDispatchTransition pEDispatchTransition)
	{
		// Listeners are visited from the last added to the first. One CodeEvent is created lazily
		// on the first match and shared by every listener, so none is built when no listener is
		// registered.
		Object[] laoListeners = coCodeEventListeners.getListenerList();
		CodeEvent loEvent = null;

		for (int i = laoListeners.length - 2; i >= 0; i -= 2)
		{
			if (laoListeners[i] == ICodeEventListener.class)
			{
				if (loEvent == null)
				{
					loEvent = new CodeEvent(this, pEDispatchTransition);
				}
				((ICodeEventListener) laoListeners[i + 1]).onCodeEvent(loEvent);
			}
		}
	}

	@Override
	public void setComputeExecutionTime(int piNbInstructions)
	{
		// Replaces the instruction list with piNbInstructions unnamed plain instructions and sets
		// ciWCET to that count. Zero or a negative value leaves the list empty, and
		// coInstructionsStore is not touched.
		ciWCET = 0;
		coInstructions.clear();

		for (int i = 0; i < piNbInstructions; ++i)
		{
			Instruction loNewInstruction = (Instruction) PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");

			++ciWCET;
			addInstruction(loNewInstruction);
		}
	}

	@Override
	public void setVariableInstructionComputeExecutionTime(boolean pbVariable)
	{
		cbHasVariableInstructionComputeExecutionTime = pbVariable;
	}

	@Override
	public void initCode()
	{
		// Rebuilds coInstructions from the Instruction children only; other children are ignored.
		ciWCET = 0;
		coInstructions.clear();

		for (IEntity loEntity : getEntityChildren())
		{
			if (loEntity instanceof Instruction)
			{
				Instruction loInstruction = (Instruction)loEntity;
				// A compute execution time of n expands into n fresh plugin instructions named
				// after the child. For example, child C with 3 gives C(0), C(1), C(2) and adds 3
				// to ciWCET, while -1 keeps the child itself as one step.
				if (loInstruction.getComputeExecutionTime() != -1)
				{
					for (int i = 0; i < loInstruction.getComputeExecutionTime(); ++i)
					{
						Instruction loNewInstruction = (Instruction) PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");
						if (loNewInstruction != null)
						{
							loNewInstruction.setName(new StringBuilder(String.valueOf(loInstruction.getName())).append("(").append(String.valueOf(i)).append(")").toString());
						}

						++ciWCET;
						addInstruction(loNewInstruction);
					}
				}
				else
				{
					++ciWCET;
					addInstruction(loInstruction);
				}
			}
		}

		// Only the first build is snapshotted, so later initCode calls do not change what a
		// completed run restores.
		if (coInstructionsStore.isEmpty())
		{
			coInstructionsStore.addAll(coInstructions);
		}
	}

	public void processInstructions(IEntity poEntity) throws NumberFormatException, SAXException
	{
		// Replaces each Instruction child of poEntity that has a property matching a plugin named
		// "INSTRUCTION " plus the lowercased key with a new instance of that plugin.
		Instruction loNewEntity = null;
		HashMap<String, IEntity> loNewInstructions = new HashMap<String, IEntity>();
		for (IEntity loEntity : poEntity.getEntityChildren())
		{
			if (loEntity instanceof Instruction)
			{
				Instruction loInstruction = (Instruction) loEntity;
				HashMap<String, ArrayList<String>> loProperties = loInstruction.getProperties();

				for (Iterator<Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator(); it.hasNext();)
				{
					final Entry<String, ArrayList<String>> e = it.next();
					// For example, a property key "Send" looks up the plugin "INSTRUCTION send".
					final String pluginsID = new StringBuilder("INSTRUCTION ").append(e.getKey().toLowerCase()).toString();
					loNewEntity = ((Instruction)PluginsRegistry.getInstance().newInstance(IEntity.class, pluginsID));
					if (loNewEntity != null)
					{
						ArrayList<String> loValues = e.getValue();
						// The value list is expected to be non-empty, and its last entry becomes
						// the new instruction's value.
						loNewEntity.setValue(loValues.get(loValues.size() - 1));	// On prend la derniere valeur.
						// Keyed by the old instruction's id, so if several properties of one
						// instruction match plugins, only the last one in the property map's
						// iteration order is kept.
						loNewInstructions.put(loInstruction.getId(), loNewEntity);
					}

				}
			}
		}

		// Replacement runs after the scan so that poEntity's child list is not changed while it is
		// being iterated.
		for(Iterator<Entry<String, IEntity>> it = loNewInstructions.entrySet().iterator(); it.hasNext();)
		{
			final Entry<String, IEntity> e = it.next();
			IEntity oldInstruction = (Instruction) Entity.getEntity(e.getKey());
			int index = poEntity.getEntityChildren().indexOf(oldInstruction);
			IEntity newInstruction = (Instruction) e.getValue();
			// The new instance takes over the old one's id, name, properties and children. Its own
			// children are processed recursively before it is swapped into the same index, which
			// keeps the child order.
			newInstruction.setId(oldInstruction.getId());
			newInstruction.setName(oldInstruction.getName());
			newInstruction.setProperties(oldInstruction.getProperties());
			newInstruction.addEntities(oldInstruction.getEntityChildren());
			processInstructions(newInstruction); //recursif
			poEntity.getEntityChildren().remove(index);
			poEntity.getEntityChildren().add(index, newInstruction);
			newInstruction.setParent(poEntity);
			newInstruction.addEntityErrorListener(Communication.getInstance());
			newInstruction.addChangeStateListener(Communication.getInstance());
		}
	}

	@Override
	public void processProperties() throws NumberFormatException, SAXException
	{
		// Propager la demande aux enfants.
		for (IEntity loEntity : coChildren)
		{
			loEntity.processProperties();
		}

		// Runs after the children, so each child has handled its own properties before it may be
		// replaced here.
		processInstructions(this); //recursif
	}

	@Override
	public void addInstruction(Instruction poInstruction)
	{
		coInstructions.add(poInstruction);
	}

	@Override
	public void executeInstruction()
	{
		// Executes the instruction at the counter and only then increments it. An instruction that
		// splices code during execute, through insertCode, therefore leaves the counter where this
		// increment lands on the right next step.
		if (!coInstructions.isEmpty())
		{
			coInstructions.get(ciCounterInstruction).execute(this);

			++ciCounterInstruction;
			// When the counter reaches the end, a stored snapshot replaces any instructions
			// inserted during the run and the parameter mapping is cleared. For example, with 4
			// instructions the counter goes 1, 2, 3, 4 and at 4 it wraps to 0.
			if (ciCounterInstruction == coInstructions.size())
			{
				if (!coInstructionsStore.isEmpty())
				{
					coParametersMapping.clear();
					coInstructions.clear();
					coInstructions.addAll(coInstructionsStore);
				}

				ciCounterInstruction = 0;

				// Resets the variables of every code in the enclosing thread, not only this one,
				// and each of those codes must be a Code; with no thread ancestor nothing is
				// reset.
				SimpleThread thread = findThreadParent();
				if (thread != null)
				{
					for (Entry<String, ICode> entry : thread.getCodes().entrySet())
					{
						ICode loCode = entry.getValue();

						for (Variable loVariable : ((Code)loCode).getVariables())
						{
							loVariable.setToInitialValue();
						}
					}
				}

				// Fired once per full pass after the reset, so listeners see the code already back
				// at its first instruction.
				fireCodeEvent(EDispatchTransition.TRANSITION_Complete);
			}
		}
		else
		{
			// An empty list executes nothing and fires no event; this branch reads the parent's
			// name, so it requires a parent.
			System.out.println(new StringBuilder("empty : ").append(getParent().getName()).append(" ").append(getName()).toString());
		}
	}

	@Override
	public void computeExecutionTime()
	{
		// Does nothing unless setVariableInstructionComputeExecutionTime(true) was called.
		if (cbHasVariableInstructionComputeExecutionTime)
		{
			computeVariableInstructionExecutionTimeMinMax();
		}
	}

	public void computeVariableInstructionExecutionTimeMinMax()
	{
		// Builds the new child list in one pass. Non-instruction entities and fixed instructions
		// are copied, and each run of consecutive variable-computation instructions collapses into
		// one freshly drawn group.
		ArrayList<IEntity> loNewChildren = new ArrayList<IEntity>();

		// True at the start and after each fixed instruction, so only the first instruction of a
		// variable run draws a count, and non-instruction entities do not end a run. Instructions
		// generated by an earlier draw sit next to each other, so they are regrouped and redrawn
		// rather than multiplied.
		boolean lbNewVariable = true;
		for (IEntity loEntity : getEntityChildren())
		{
			if (loEntity instanceof Instruction)
			{
				Instruction loInstruction = (Instruction)loEntity;
				if (loInstruction.hasVariableComputation())
				{
					if (lbNewVariable)
					{
						int min = loInstruction.getComputeExecutionTimeMin();
						// The +1 makes the draw inclusive: min 2 and max 4 give 2 + nextInt(3),
						// that is 2, 3 or 4 instructions. A max below min gives nextInt a bound of
						// 0 or less, which throws IllegalArgumentException.
						int max = loInstruction.getComputeExecutionTimeMax() + 1;

						Random r = new Random();
						int liNbInstructions = min + r.nextInt(max - min);

						for (int i = 0; i < liNbInstructions; ++i)
						{
							Instruction loInstructionNew = (Instruction) PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");

							if (loInstructionNew != null)
							{
								String lSInitName = loInstruction.getName();
								// Strips a previous "(i)" suffix at the first '(' so regenerated
								// names stay base(i); for example, X(3) yields X(0), X(1) and so
								// on.
								int index = loInstruction.getName().indexOf('(');

								if (index != -1)
								{
									lSInitName = lSInitName.substring(0, index);
								}

								loInstructionNew.setName(new StringBuilder(String.valueOf(lSInitName)).append("(").append(String.valueOf(i)).append(")").toString());
								// Copying min and max onto each new instruction keeps it
								// redrawable on the next call.
								loInstructionNew.setComputeExecutionTimeMin(loInstruction.getComputeExecutionTimeMin());
								loInstructionNew.setComputeExecutionTimeMax(loInstruction.getComputeExecutionTimeMax());

								loNewChildren.add(loInstructionNew);
							}
						}

						lbNewVariable = false;
					}
				}
				else
				{
					loNewChildren.add(loInstruction);
					lbNewVariable = true;
				}
			}
			else
			{
				loNewChildren.add(loEntity);
			}
		}

		// The children and the instruction list are replaced when more than one entity results, or
		// when the one that results is a drawn instruction. ciWCET then equals the instruction count.
		if (loNewChildren.size() > 1 || (loNewChildren.size() == 1 && loNewChildren.get(0) instanceof Instruction
				&& ((Instruction) loNewChildren.get(0)).hasVariableComputation()))
		{
			// Fin de création des nouvelles entités.

			// Replace children.
			ciWCET = 0;
			// Children and the instruction list are rebuilt together, so ciWCET and coInstructions
			// match the instruction children.
			getEntityChildren().clear();
			coInstructions.clear();
			for (IEntity loEntity : loNewChildren)
			{
				addEntity(loEntity);
				if (loEntity instanceof Instruction)
				{
					addInstruction((Instruction) loEntity);
					++ciWCET;
				}
			}
		}
	}

	@Override
	public void insertCode(Code poParentCode, Code poCode, ArrayList<String> poParameters)
	{
		// Binds each formal name in poCode's "parameter" property to the actual value at the same
		// position in poParameters, which must have at least as many entries.
		if (poCode.getProperties().containsKey("parameter"))
		{
			for (int i = 0; i < poCode.getProperty("parameter").size(); ++i)
			{
				String value = poParameters.get(i);

				// An actual value naming an entity found from this code is stored as that entity's
				// id. Otherwise, if the calling code maps it as one of its own parameters, it is
				// translated through that mapping, so parameters pass through nested calls;
				// failing both, the raw string is stored.
				IEntity loEntity = findEntityById(value);
				if (loEntity != null)
				{
					value = loEntity.getId();
				}
				else if (poParentCode != null && poParentCode.getParametersMapping().containsKey(value))
				{
					value = poParentCode.getParametersMapping().get(value);
				}
				poCode.getParametersMapping().put(poCode.getProperty("parameter").get(i), value);
			}
		}

		// On va placer le sous code à la place du compteur du pere.
		insertCode(poCode.coChildren);
	}

	/**
	 * Insert instruction after the counter instruction
	 *
	 * @param poInstructions
	 */
	@Override
	public void insertCode(ArrayList<IEntity> poInstructions)
	{
		// Splices into the code the enclosing thread reports as current, falling back to this one.
		// The instruction at the counter is replaced by the expanded poInstructions, and the
		// instructions that followed it are re-appended after them.
		Code loCurrentCode = this;

		if (findThreadParent() != null && findThreadParent().getCurrentCode() != null)
		{
			loCurrentCode = (Code) findThreadParent().getCurrentCode();
		}

		// Save de la position courante.
		int liCounterInstructionSave = loCurrentCode.getCounterInstruction();

		// Par commodité on va mettre les instructions dans un tableau.
		ArrayList<Instruction> loCurrentInstructions = loCurrentCode.getInstructions();
		// For example, with [A,B,C,D] and counter 1, the saved list holds [C,D], the list is cut
		// to [A] and the counter drops to 0. Inserting X with compute time 2 then gives
		// [A,X(0),X(1),C,D].
		ArrayList<Instruction> loAfterInstructions = new ArrayList<Instruction>();

		// On tire les instructions après la courante
		// C'est à dire à partir du compteur + 1
		for (int i = loCurrentCode.getCounterInstruction() + 1; i < loCurrentInstructions.size(); ++i)
		{
			loAfterInstructions.add(loCurrentInstructions.get(i));
		}

		// On supprime maintenant la courante et les instructions suivantes.
		// C'est à dire à partir du compteur (compris)
		for (int i = loCurrentInstructions.size() - 1; i >= loCurrentCode.getCounterInstruction(); --i)
		{
			loCurrentInstructions.remove(i);
		}

		// On va décremente le compteur d'instruction (sinon il est decalé de 1)
		loCurrentCode.setCounterInstruction(loCurrentCode.getCounterInstruction() - 1);

		if (poInstructions.size() != 0)
		{
			for (IEntity loI : poInstructions)
			{
				if (loI instanceof Instruction)
				{
					Instruction loInstruction = (Instruction) loI;
					// Expanded like initCode, into n named copies or the instruction itself, but
					// ciWCET is left unchanged.
					if (loInstruction.getComputeExecutionTime() != -1)
					{
						// Creation de WCET instructions
						for (int i = 0; i < loInstruction.getComputeExecutionTime(); ++i)
						{
							Instruction loNewInstruction = (Instruction)
								PluginsRegistry.getInstance().newInstance
								(IEntity.class, "INSTRUCTION");
							if (loNewInstruction != null)
							{
								loNewInstruction.setName(new StringBuilder(String.valueOf(loInstruction.getName())).append("(").append(String.valueOf(i)).append(")").toString());
							}

							loCurrentCode.addInstruction(loNewInstruction);
						}
					}
					else
					{
						loCurrentCode.addInstruction(loInstruction);
					}
				}
			}
		}

		// On remet les instructions qui suivaient la position courante.
		for (IEntity loInstruction : loAfterInstructions)
		{
			loCurrentCode.addInstruction((Instruction)loInstruction);
		}

		// The counter was just decremented, so this holds unless it changed meanwhile. If
		// something now sits at the saved index, the counter returns to it and that instruction is
		// passed to processInstruction; in the example, the counter goes back to 1 and X(0) is
		// processed. Otherwise the counter stays one below, so the increment in executeInstruction
		// reaches the end and completes the run.
		if (loCurrentCode.getCounterInstruction() != liCounterInstructionSave)
		{
			if (liCounterInstructionSave < loCurrentInstructions.size())
			{
				Instruction loNextInstruction = loCurrentInstructions.get(liCounterInstructionSave);
				loCurrentCode.setCounterInstruction(liCounterInstructionSave);
				loNextInstruction.processInstruction(this);
			}
		}
	}

	/**
	 * Insert instruction after the counter instruction
	 *
	 * @param poInstructions
	 */
	public void insertForCode(ArrayList<IEntity> poInstructions, int piMin, int piMax)
	{
		// Performs the same splice as insertCode, except the expanded body is built once and
		// appended piMax - piMin times. If piMax is at most piMin, nothing is inserted, and every
		// repetition reuses the same instruction objects. For example, body [X] with piMin 0 and
		// piMax 3 gives X, X, X before the re-appended instructions.
		Code loCurrentCode = this;
		if (findThreadParent() != null && findThreadParent().getCurrentCode() != null)
		{
			loCurrentCode = (Code) findThreadParent().getCurrentCode();
		}

		// Save de la position courante.
		int liCounterInstructionSave = loCurrentCode.getCounterInstruction();

		// Par commodité on va mettre les instructions dans un tableau.
		ArrayList<Instruction> loCurrentInstructions = loCurrentCode.getInstructions();
		ArrayList<Instruction> loAfterInstructions = new ArrayList<Instruction>();

		// On tire les instructions après la courante
		// C'est à dire à partir du compteur + 1
		for (int i = loCurrentCode.getCounterInstruction() + 1; i < loCurrentInstructions.size(); ++i)
		{
			loAfterInstructions.add(loCurrentInstructions.get(i));
		}

		// On supprime maintenant la courante et les instructions suivantes.
		// C'est à dire à partir du compteur (compris)
		for (int i = loCurrentInstructions.size() - 1; i >= loCurrentCode.getCounterInstruction(); --i)
		{
			loCurrentInstructions.remove(i);
		}

		// On va décremente le compteur d'instruction (sinon il est decalé de 1)
		loCurrentCode.setCounterInstruction(loCurrentCode.getCounterInstruction() - 1);

		ArrayList<IEntity> loInsideForInstructions = new ArrayList<IEntity>();
		for (IEntity loI : poInstructions)
		{
			if (loI instanceof Instruction)
			{
				Instruction loInstruction = (Instruction) loI;
				if (loInstruction.getComputeExecutionTime() != -1)
				{
					// Creation de WCET instructions.
					for (int i = 0; i < loInstruction.getComputeExecutionTime(); ++i)
					{
						Instruction loNewInstruction = (Instruction)
							PluginsRegistry.getInstance().newInstance
							(IEntity.class, "INSTRUCTION");
						if (loNewInstruction != null)
						{
							loNewInstruction.setName(new StringBuilder(String.valueOf(loInstruction.getName())).append("(").append(String.valueOf(i)).append(")").toString());
						}
						loInsideForInstructions.add(loNewInstruction);
					}
				}
				else
				{
					loInsideForInstructions.add(loInstruction);
				}
			}
		}

		for (int i = piMin; i < piMax; ++i)
		{
			for (IEntity loI : loInsideForInstructions)
			{
				loCurrentCode.addInstruction((Instruction)loI);
			}
		}

		// On remet les instructions qui suivaient la position courante.
		for (IEntity loInstruction : loAfterInstructions)
		{
			loCurrentCode.addInstruction((Instruction)loInstruction);
		}

		// Same counter restore as in insertCode, applied to the first repeated or following
		// instruction.
		if (loCurrentCode.getCounterInstruction() != liCounterInstructionSave)
		{
			if (liCounterInstructionSave < loCurrentInstructions.size())
			{
				Instruction loNextInstruction = loCurrentInstructions.get(liCounterInstructionSave);
				loCurrentCode.setCounterInstruction(liCounterInstructionSave);
				loNextInstruction.processInstruction(this);
			}
		}
	}

	public void addVariable(Variable poVariable)
	{
		coVariables.add(poVariable);
	}

	@Override
	public Code clone()
	{
		// Cloning is not supported
		return null;
	}

	@Override
	public IRenderableObject createRenderable()
	{
		return new RenderableCode(this);
	}

	@Override
	public ChainedHandler fromXML()
	{
		// Each call returns a new handler that fills this code while it parses.
		return new CodeHandler();
	}

	/**
	 * SAX handler in which the first entity element describes this code and each later one
	 * describes a child, created from the plugin registry and parsed by its own handler.
	 */
	protected class CodeHandler extends EntityHandler
	{
		/**
		 * Si le noeud en cours est celui de l'entity.
		 */
		boolean cbCurrentNode = true;

		private IEntity coEntity = null;

		protected CodeHandler()
		{
			super();
		}

		@Override
		public void startElement(final String pSUri, final String pSLocalName, final String pSName, final Attributes poAttributes) throws SAXException, NumberFormatException
		{
			if ("property".equals(pSName))
			{
				// Regarder si une valeur existe.
				final String lSName = poAttributes.getValue("name");
				final String lSValue = poAttributes.getValue("value");

				// Properties whose name or value is an empty string are ignored.
				if (("".equals(lSName) == false) && ("".equals(lSValue) == false))
				{
					Code.this.addProperty(lSName, lSValue);
				}
			}

			if ("entity".equals(pSName))
			{
				if (cbCurrentNode)
				{
					Code.this.cSName = poAttributes.getValue("name");
					if (Code.this.cSName == null)
					{
						Code.this.setDefaultName();
					}
					cbCurrentNode = false;
				}
				else
				{
					// Non c'est un enfant.
					String lSType = poAttributes.getValue("type");
					if (lSType == null)
					{
						throw new SAXException("entity node : Attribute 'type' required.");
					}
					// appel à l'instanciation via le registry

					coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
					if (coEntity == null)
					{
						throw new SAXException(new StringBuilder("Unknowed type or no plugin found for '").append(lSType).append("'").toString());
					}
					// The child's content is handed to the child's own handler before the child is
					// attached and registered. If VirtualMachine registration fails, it is
					// reported as a duplicate and the parse stops.
					startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);
					Code.this.addEntity(coEntity);

					if (VirtualMachine.getInstance().register(coEntity) == false)
					{
						throw new SAXException(new StringBuilder("CodeHandler : '").append(coEntity.getName()).append("' already exists.").toString());
					}
				}
			}
		}

		@Override
		public void endElement(final String pSUri, final String pSLocalName, final String pSName) throws SAXException
		{
			if ("entity".equals(pSName))
			{
				endDocument();
			}
		}

		/**
		 * No work is needed when a child's sub-parse ends, because the child was already added as
		 * soon as its element started.
		 */
		@Override
		protected void endOfSubParse(final ChainedHandler pPoSubHandler) throws SAXException
		{
		}
	}
}

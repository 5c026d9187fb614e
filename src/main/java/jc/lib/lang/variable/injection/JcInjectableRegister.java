/*
 * Keeps a static registry from classes to instances and fills @JcInject fields from it.
 * registerInjectable stores an instance under its runtime class and each superclass up the chain,
 * stopping at the first class whose stored priority it does not beat. injectInstancesInto and
 * injectInstancesIntoClassStatics walk a class chain and set each annotated field that is still
 * null and whose declared type has a registered instance. Each class's annotated fields are
 * scanned once and cached, instance and static fields in separate multimaps. Only the class chain
 * is registered, never interfaces, so a field typed with an interface never receives a value.
 */
package jc.lib.lang.variable.injection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import jc.lib.collection.map.JcMultiMap;
import jc.lib.lang.reflect.JcUField;

public class JcInjectableRegister {

	private JcInjectableRegister() {}
	
	/**
	 * Pairs a registered instance with the priority it was registered at, so later registrations
	 * can be compared against it.
	 */
	private final static class InstanceInfo{
		public final Object Instance;
		public final JcEInjectablePriority Priority;
		public InstanceInfo(Object pInstance, JcEInjectablePriority pPriority) {
			super();
			Instance = pInstance;
			Priority = pPriority;
		}
	}
	
	/**
	 * Keyed by exact class; lookups use the field's declared type, so a type gets a value only if
	 * it lies in the chain of some registered instance.
	 */
	private static final HashMap<Class<?>, InstanceInfo> sClass2Instance = new HashMap<>();
	
	private static final JcMultiMap<Class<?>, Field> sClass2InstanceTodoFields = new JcMultiMap<>();
	private static final JcMultiMap<Class<?>, Field> sClass2StaticTodoFields = new JcMultiMap<>();
	
	public static void registerInjectable(Object pInstance, JcEInjectablePriority pPriority) {
		if (pInstance == null) {
			return;
		}
		Class<?> cls = pInstance.getClass();
		// Example: registering an instance of B extends A when A already holds an entry that
		// pPriority does not beat stores it for B, keeps A's entry and never visits Object.
		while (cls != null) {
			final boolean done = tryRegisterClass(cls, pInstance, pPriority);
			if (!done) { // if this class is already registered with equal or higher prio, no super classes will be registered either
				break;
			}
			cls = cls.getSuperclass();
		}
	}
	
	//register for super-classes (if priority is higher than the ones already saved)
	public static void registerInjectable(Object pInstance) {
		// Uses NONE, so this instance only fills classes that have no entry yet.
		registerInjectable(pInstance, JcEInjectablePriority.NONE);
	}
	
	private static boolean tryRegisterClass(Class<?> pClass, Object pInstance, JcEInjectablePriority pPriority) {
		final InstanceInfo previousInstancePair = sClass2Instance.get(pClass);
		// An existing entry is replaced only when isHigherThan reports the new priority as higher.
		if (previousInstancePair != null && !pPriority.isHigherThan(previousInstancePair.Priority)) {
			return false;
		}
		sClass2Instance.put(pClass, new InstanceInfo(pInstance, pPriority));
		System.out.println("\tRegistered "+pInstance+" to "+pClass+" with prio "+pPriority);
		return true;
	}
	
	@SuppressWarnings("all")
	public static int injectInstancesInto(Object pObject) throws IllegalArgumentException, IllegalAccessException {
		if (pObject == null) {
			return 0;
		}
		
		Class<? extends Object> cls = pObject.getClass();

		int counter = 0;
		// Stops before Object, so each class in the chain below it contributes its own declared
		// fields.
		while (cls != Object.class && cls != null) {
			counter += injectInstancesInto(cls, pObject, false);
			
			cls = cls.getSuperclass();
		}
		return counter;
	}
	
	private static int injectInstancesInto(Class<? extends Object> pClass, Object pObject, boolean pStaticContext) throws IllegalArgumentException, IllegalAccessException {
		if (pClass==null) {
			return 0;
		}
		
		// Selects the cache matching the context, so static and instance scans of the same class
		// never mix.
		final JcMultiMap<Class<?>, Field> todoFieldsMap = pStaticContext ? sClass2StaticTodoFields : sClass2InstanceTodoFields;
		Iterable<Field> todoFields = todoFieldsMap.getValues(pClass);
		// todo is null only on the first iteration for this class (we only take the class-fields, never the inherited ones)
		if (todoFields == null) {
			final var newTodos = new ArrayList<Field>();
			for (Field field : pClass.getDeclaredFields()) {
				if (JcUField.isStatic(field) == pStaticContext) { // static and instance fields are collected separately
					final Class<?> type = field.getType();
					// Fields of primitive, enum, annotation or synthetic type are skipped before
					// the annotation check and are never injected.
					if (type.isPrimitive() || type.isEnum() || type.isAnnotation() || type.isSynthetic()) {
						continue;
					}
					if (field.isAnnotationPresent(JcInject.class)) {
						newTodos.add(field);
					}
				}
			}
			System.out.println("PUT\t"+pClass+"\t"+todoFields);
			todoFieldsMap.putAll(pClass, newTodos);
			todoFields = newTodos;
		}
		
		int counter = 0;
		
		for(Field field : todoFields) {
			// Exact lookup by declared field type; subtypes of a registered class do not match.
			final InstanceInfo valuePair = sClass2Instance.get(field.getType());
			if (valuePair == null) {
				continue;
			}

			// Needed to read and write private fields.
			field.setAccessible(true);
			// Fields that already hold a value are left alone, so a later, higher-priority
			// registration does not replace what an earlier call injected.
			Object value = field.get(pObject);
			if(value!=null) { //already set
				continue;
			}
			
			field.set(pObject, valuePair.Instance);
			++counter;
		}
		
		return counter;
	}
	
	/**
	 * Passes a null receiver, which Field.get and set accept for static fields; a null class
	 * returns 0.
	 */
	public static int injectInstancesIntoClassStatics(Class<? extends Object> pCls) throws IllegalArgumentException, IllegalAccessException {
		int counter = 0;
		
		Class<?> cls = pCls;
		while (cls != Object.class && cls != null) {
			counter += injectInstancesInto(cls, null, true);
			cls = cls.getSuperclass();
		}
		return counter;
	}
}

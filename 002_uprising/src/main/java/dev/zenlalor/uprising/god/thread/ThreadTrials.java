/*
 * Loads trial definitions from JSON in the thread_trials resource folder on each reload and turns
 * them into validated, immutable Trial and Step records. The records are published by replacing
 * one volatile map as a whole, so readers see either the old set or the complete new one. get
 * looks trials up by id, all lists them by order and then id, and playable checks each step
 * against ThreadPatterns and requires an attack that opens the core in phase 3.
 */
package dev.zenlalor.uprising.god.thread;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class ThreadTrials extends SimpleJsonResourceReloadListener{
    /**
     * Empty until the first reload; written only at the end of apply.
     */
    private static volatile Map<String,Trial>trials=Map.of();
    public ThreadTrials(){super(new Gson(),"thread_trials");}
    protected void apply(Map<ResourceLocation,JsonElement>input,ResourceManager manager,ProfilerFiller profiler){
        // A duplicate id across files, or an invalid file, throws before the assignment, so the
        // previous trial set stays published.
        var result=new LinkedHashMap<String,Trial>();for(var entry:input.entrySet()){var parsed=parse(entry.getValue().getAsJsonObject());
            if(result.putIfAbsent(parsed.id(),parsed)!=null)throw new IllegalArgumentException("Duplicate trial: "+parsed.id());}trials=Map.copyOf(result);}
    // Reload entry point of the listener, delegates to apply
    @Override protected void m_5787_(Map<ResourceLocation,JsonElement>input,ResourceManager manager,ProfilerFiller profiler){apply(input,manager,profiler);}
    /**
     * Acts 1, 2 and 3 are read from the arrays under keys "1", "2" and "3". Missing step fields
     * default to rotation 0, breath 0, power 1 and an empty cue. Missing trial fields default to
     * chapter loom, difficulty 1, order 0, lesson movement and 360 target seconds.
     */
    public static Trial parse(JsonObject json){var phases=new LinkedHashMap<Integer,List<Step>>();var acts=json.getAsJsonObject("acts");if(acts==null)
        throw new IllegalArgumentException("Missing trial acts");for(int phase=1;phase<=3;phase++){var steps=new ArrayList<Step>();for(var entry:acts.getAsJsonArray(Integer.toString(phase))){var object=entry.getAsJsonObject();
            steps.add(new Step(ThreadPatterns.text(object,"attack",null),ThreadPatterns.number(object,"rotation",0),ThreadPatterns.integer(object,"breath",0),
                (float)ThreadPatterns.number(object,"power",1),ThreadPatterns.text(object,"cue","")));}phases.put(phase,List.copyOf(steps));}
        return new Trial(ThreadPatterns.text(json,"id",null),ThreadPatterns.text(json,"chapter","loom"),ThreadPatterns.integer(json,"difficulty",1),
            ThreadPatterns.integer(json,"order",0),ThreadPatterns.text(json,"lesson","movement"),ThreadPatterns.integer(json,"target_seconds",360),phases);}
    /**
     * all sorts on every call, and trials with equal order are ordered by id.
     */
    public static Trial get(String id){return trials.get(id);}public static List<Trial>all(){return trials.values().stream().sorted(Comparator.comparingInt(Trial::order).thenComparing(Trial::id)).toList();}
    /**
     * Every step's attack must name an existing pattern belonging to the same phase as its act.
     * Because that check passes before the final stream runs, its lookups find patterns.
     */
    public static int size(){return trials.size();}public static boolean playable(Trial trial){if(trial==null)return false;for(var entry:trial.phases().entrySet())for(var step:entry.getValue()){
        var pattern=ThreadPatterns.get(step.attack());if(pattern==null||pattern.phase()!=entry.getKey())return false;}return trial.phases().get(3).stream()
        .anyMatch(step->ThreadPatterns.get(step.attack()).opensCore());}
    /**
     * An attack id is 3 to 64 lowercase letters, digits or underscores starting with a letter;
     * breath must be 0..100, power 0.5..1.5 and the cue at most 128 characters.
     */
    public record Step(String attack,double rotation,int breath,float power,String cue){public Step{
        if(!attack.matches("[a-z][a-z0-9_]{2,63}")||!Double.isFinite(rotation)||breath<0||breath>100||!Float.isFinite(power)||power<.5||power>1.5||cue==null||cue.length()>128)
        throw new IllegalArgumentException("Invalid trial step");}}
    /**
     * Difficulty must be 0..3 and the target 60..1800 seconds, with exactly the phase keys 1, 2
     * and 3, each holding 1 to 128 steps; the phase map is copied so it cannot change afterwards.
     */
    public record Trial(String id,String chapter,int difficulty,int order,String lesson,int targetSeconds,Map<Integer,List<Step>>phases){public Trial{
        if(!id.matches("[a-z][a-z0-9_]{2,63}")||difficulty<0||difficulty>3||targetSeconds<60||targetSeconds>1800||phases.size()!=3)
        throw new IllegalArgumentException("Invalid trial "+id);phases=Map.copyOf(phases);for(int i=1;i<=3;i++)if(!phases.containsKey(i)||phases.get(i).isEmpty()||phases.get(i).size()>128)throw new IllegalArgumentException("Missing trial act "+id+":"+i);}
        /**
         * The index wraps through the act, so with 5 steps index 7 gives step 2 and index -1 gives
         * step 4.
         */
        public Step step(int phase,int index){var steps=phases.get(phase);return steps.get(Math.floorMod(index,steps.size()));}}
}

/*
 * Holds a parsed build script in memory: one workspace entry, lists of project, build and package
 * entries, and a map of build-method entries keyed by name. The add methods create each list or
 * map on first use, so the list and map getters return null until something has been added.
 * Projects and builds are appended and looked up by the first matching name. A package or method
 * with a name already present replaces the earlier one. BuildMethodEntry can also reduce its
 * rootstraps, joining platform-only and arch-only entries into full ones through Rootstrap.merge.
 */
package org.ixvanix.ncli.subcommands.build.buildapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildScriptData {
    /**
     * Workspace root and output location. analizeBuildScript sets the workspace path from its
     * argument or, failing that, from the script file's folder when the script gives none.
     */
    public static class WorkspaceEntry {
        private String workspacePath;
        private String outputPath;

        public void setWorkspacePath(String workspacePath) {
            this.workspacePath = workspacePath;
        }

        public String getWorkspacePath() {
            return workspacePath;
        }

        public void setOutputPath(String outputPath) {
            this.outputPath = outputPath;
        }

        public String getOutputPath() {
            return outputPath;
        }
    }

    public static class ProjectEntry {
        private String name;
        private String projectPath;
        private String type;
        /**
         * These defaults match what the no-argument constructor passes, so both constructors start
         * with validation on and ownBuild off.
         */
        private boolean validate = true;
        private boolean ownBuild = false;
        private List<String> dependencies; /* project names */
        private List<String> predefines;

        /**
         * The dependency list is kept by reference. When one is given, addDependencyProject
         * appends to the caller's list.
         */
        public ProjectEntry(String name, String projectPath, String type, boolean validate, boolean ownBuild, List<String> dependencies) {
            this.name = name;
            this.projectPath = projectPath;
            this.type = type;
            this.validate = validate;
            this.ownBuild = ownBuild;
            this.dependencies = dependencies;
        }

        public ProjectEntry() {
            this(null, null, null, true, false, null);
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setProjectPath(String projectPath) {
            this.projectPath = projectPath;
        }

        public String getProjectPath() {
            return projectPath;
        }

        public String getType() {
            return type;
        }

        public boolean getValidate() {
            return validate;
        }

        public boolean getOwnBuild() {
            return ownBuild;
        }

        public List<String> getDependencies() {
            return dependencies;
        }

        /**
         * Creates the list on the first call. Duplicates are kept, unlike
         * BuildEntry.addTargetProject, which skips names already present.
         */
        public void addDependencyProject(String dependencyProject) {
            if (dependencies == null) {
                dependencies = new ArrayList<String>();
            }
            dependencies.add(dependencyProject);
        }

        public void addDependencyProjectAll(String[] dependencyProject) {
            for (String dep : dependencyProject) {
                addDependencyProject(dep);
            }
        }

        /**
         * Predefines are not a constructor argument, so getPredefines returns null until the first
         * call here.
         */
        public void addPredefine(String predefine) {
            if (predefines == null) {
                predefines = new ArrayList<String>();
            }
            predefines.add(predefine);
        }

        public List<String> getPredefines() {
            return predefines;
        }
    }

    public static class PackageEntry {
        private String name;
        private String type;
        private boolean validate = true;
        private List<String> targets;
        private List<String> predefines;
        private String output;

        /**
         * Predefines start null here too and only come from addPredefine or addPredefineAll.
         */
        public PackageEntry(String name, String type, boolean validate, List<String> targets, String profile, String arch, String output) {
            this.name = name;
            this.type = type;
            this.validate = validate;
            this.targets = targets;
            this.output = output;
        }

        public PackageEntry() {
            this(null, null, true, null, null, null, null);
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setPackageType(String type) {
            this.type = type;
        }

        public String getPackageType() {
            return type;
        }

        public boolean getValidate() {
            return validate;
        }

        public List<String> getTargetList() {
            return targets;
        }

        public String getOutputPath() {
            return output;
        }

        /**
         * Appends without checking for duplicates.
         */
        public void addTarget(String target) {
            if (targets == null) {
                targets = new ArrayList<String>();
            }
            targets.add(target);
        }

        public void addPredefine(String predefine) {
            if (predefines == null) {
                predefines = new ArrayList<String>();
            }
            predefines.add(predefine);
        }

        public void addPredefineAll(String[] predefine) {
            for (String def : predefine) {
                addPredefine(def);
            }
        }

        public List<String> getPredefines() {
            return predefines;
        }
    }

    public static class BuildMethodEntry {
        /**
         * Selects a rootstrap either by id or by platform and/or arch. getType encodes which
         * fields are set, and equality and merging are decided by that code.
         */
        public static class Rootstrap {
            public String id;
            public String platform;
            public String arch;

            public Rootstrap(String id, String platform, String arch) {
                this.id = id;
                this.platform = platform;
                this.arch = arch;
            }

            /**
             * Returns 4 when id is non-empty and ignores the other fields. Otherwise it adds 1 for
             * a non-empty platform and 2 for a non-empty arch, giving 0 to 3. For example, no id
             * with platform "p" and arch "a" gives 1 + 2 = 3. An empty string counts the same as
             * null.
             */
            public int getType() {
                if (id != null && !id.isEmpty()) {
                    return 4; // use id only
                }
                int v = 0;
                if (platform != null && !platform.isEmpty()) {
                    v++; // use platform
                }
                if (arch != null && !arch.isEmpty()) {
                    v += 2; // use arch
                }
                return v;
            }

            /**
             * Mandatory means fully specified: an id (type 4) or both platform and arch (type 3).
             * Platform-only and arch-only entries are partial and are kept aside for merging in
             * mergeRootstraps.
             */
            public boolean isManditory() {
                int t = getType();
                return (t == 3 || t == 4);
            }

            public boolean isEmpty() {
                return getType() == 0;
            }

            @Override
            public boolean equals(Object o) {
                if (o == null || !(o instanceof Rootstrap)) {
                    return false;
                }
                Rootstrap a = (Rootstrap) o;
                int t1 = getType();
                int t2 = a.getType();
                if (t1 != t2) {
                    return false;
                }
                if (t1 == 4) {
                    return id.equals(a.id);
                } else if (t1 == 1) {
                    return platform.equals(a.platform);
                } else if (t1 == 2) {
                    return arch.equals(a.arch);
                } else if (t1 == 3) {
                    return platform.equals(a.platform) && arch.equals(a.arch);
                }
                return false;
             }

            /**
             * Returns the result of combining this with m, or null when nothing comes of it. Two
             * partial entries of the same kind give m if its value differs, else this.
             * Platform-only this with arch-only m, or the reverse, gives a new type-3 entry; for
             * example platform "p" plus arch "a" gives (null, "p", "a"). When either side is
             * mandatory, a non-empty this wins, else m. A partial entry with an empty one, or two
             * empty ones, gives null.
             */
            public Rootstrap merge(Rootstrap m) {
                int type1 = getType();
                int type2 = m.getType();
                if (type1 == 0 && type2 == 0) {
                    return null;
                } else if (type1 < 3 && type2 < 3) {
                    if (type1 == type2) {
                        if (type1 == 1 && !platform.equals(m.platform)) {
                            return m;
                        }
                        // In this branch type1 equals type2, so this is the arch-only case.
                        if (type2 == 2 && !arch.equals(m.arch)) {
                            return m;
                        }
                        return this;
                    } else if (type1 == 1 && type2 == 2) {
                        return new Rootstrap(null, platform, m.arch);
                    } else if (type1 == 2 && type2 == 1) {
                        return new Rootstrap(null, m.platform, arch);
                    }
                } else {
                    if (type1 != 0) {
                        return this; // replace
                    }
                    else if (type2 != 0) {
                        if (type1 == 0 || !equals(m)) {
                            return m;
                        }
                    }
                }
                return null;
            }
        }

        private String name;
        /**
         * May hold partial entries until mergeAllRootstraps replaces the list with the merged
         * result.
         */
        private List<Rootstrap> rootstraps;
        private String toolchain;
        private String extraOpts;
        private List<String> buildConfigs;
        private List<String> predefines;

        /**
         * Lists passed here are kept by reference, and the add methods append to them.
         */
        public BuildMethodEntry(String name, List<Rootstrap> rootstraps, String toolchain, String extraOpts, List<String> buildConfigs) {
            this.name = name;
            this.rootstraps = rootstraps;
            this.toolchain = toolchain;
            this.extraOpts = extraOpts;
            this.buildConfigs = buildConfigs;
        }

        public BuildMethodEntry() {
            this(null, null, null, null, null);
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getToolchain() {
            return toolchain;
        }

        public void setToolchain(String toolchain) {
            this.toolchain = toolchain;
        }

        public String getExtraOpts() {
            return extraOpts;
        }

        public void setExtraOpts(String opts) {
            this.extraOpts = opts;
        }

        public List<String> getBuildConfigs() {
            return buildConfigs;
        }

        public void addBuildConfig(String buildConfig) {
            if (buildConfigs == null) {
                buildConfigs = new ArrayList<String>();
            }
            buildConfigs.add(buildConfig);
        }

        public List<Rootstrap> getRootstrapList() {
            return rootstraps;
        }

        /**
         * Appends without checking for duplicates; duplicates are removed only when
         * mergeAllRootstraps runs.
         */
        public void addRootstrap(String id, String platform, String arch) {
            if (rootstraps == null) {
                rootstraps = new ArrayList<Rootstrap>();
            }
            rootstraps.add(new Rootstrap(id, platform, arch));
        }

        public void addPredefine(String predefine) {
            if (predefines == null) {
                predefines = new ArrayList<String>();
            }
            predefines.add(predefine);
        }

        public void addPredefineAll(String[] predefine) {
            for (String def : predefine) {
                addPredefine(def);
            }
        }

        public List<String> getPredefines() {
            return predefines;
        }

        /**
         * Appends m unless an equal entry is already present. Since type-0 entries equal nothing,
         * they are always appended.
         */
        private static void putMethodList(List<Rootstrap> mList, Rootstrap m) {
            for (Rootstrap m2 : mList) {
                if (m.equals(m2)) {
                    return;
                }
            }
            mList.add(m);
        }

        /**
         * Builds two lists: methods collects full entries without duplicates, and methods0
         * collects partial ones. A full entry in the input goes straight into methods; partial
         * entries are combined pairwise below.
         */
        private static List<Rootstrap> mergeRootstraps(List<Rootstrap> srcMethods) {
            if (srcMethods == null || srcMethods.isEmpty()) {
                return null;
            }

            List<Rootstrap> methods = new ArrayList<Rootstrap>();
            List<Rootstrap> methods0 = new ArrayList<Rootstrap>();
            for (Rootstrap m : srcMethods) {
                if (m.isManditory()) {
                    putMethodList(methods, m);
                } else {
                    // The first partial entry seeds methods0 as it is.
                    if (methods0.isEmpty()) {
                        methods0.add(m);
                    } else {
                        List<Rootstrap> methods2 = new ArrayList<Rootstrap>();
                        Rootstrap m3 = null;
                        // Merges the new partial m with every partial entry so far; each full
                        // result is added to methods.
                        for (Rootstrap m2 : methods0) {
                            m3 = m2.merge(m);
                            if (m3 != null && m3.isManditory()) {
                                putMethodList(methods, m3);
                            }
                        }
                        // After the loop m3 is the merge with the last methods0 entry only. Only
                        // that result, if partial, is kept, so a partial m that became part of a
                        // full entry is not stored itself.
                        if (m3 != null && !m3.isManditory()) {
                            putMethodList(methods2, m3);
                        }
                        methods0.addAll(methods2);
                    }
                }
            }
            // Full entries take precedence: partial ones are returned only when no full entry
            // exists. For example, [platform p, arch a] gives [(p, a)]. [platform p, platform q]
            // gives [p, q], because merging p with q returns q.
            if (methods.isEmpty()) {
                methods = methods0;
            }
            return methods;
        }

        /**
         * An empty list becomes null here, since mergeRootstraps returns null for it.
         */
        public void mergeAllRootstraps() {
            rootstraps = mergeRootstraps(rootstraps);
        }
    }

    /**
     * Named build configuration. genAllBuildNames leaves out entries named "_default_" or
     * "_override_". BuildScriptParamParser passes "_override_" when parsing build fragments.
     */
    public static class BuildEntry {
        private String name;
        private List<String> targets;
        private List<String> buildMethods;
        private String arch;
        private List<String> predefines;
        private String output;
        /**
         * 0 means unset: merge copies jobs only when the other entry's value is non-zero.
         */
        private int jobs;
        private String buildscript;

        public BuildEntry(String name, List<String> targets, List<String> buildMethods, String arch, String output) {
            this.name = name;
            this.targets = targets;
            this.buildMethods = buildMethods;
            this.arch = arch;
            this.output = output;
        }

        public BuildEntry() {
            this(null, null, null, null, null);
        }

        /**
         * Copies into fresh lists, so adding to the copy leaves the source's lists unchanged. An
         * empty source list stays null in the copy. A null argument gives an entry with every
         * field null or zero.
         */
        public BuildEntry(BuildEntry buildEntry) {
            if (buildEntry == null) {
                return;
            }
            this.name = buildEntry.name;
            if (buildEntry.targets != null && !buildEntry.targets.isEmpty()) {
                this.targets = new ArrayList<String>();
                this.targets.addAll(buildEntry.targets);
            }
            if (buildEntry.buildMethods != null && !buildEntry.buildMethods.isEmpty()) {
                this.buildMethods = new ArrayList<String>();
                this.buildMethods.addAll(buildEntry.buildMethods);
            }
            this.arch = buildEntry.arch;
            this.output = buildEntry.output;
            this.buildscript = buildEntry.buildscript;
            this.jobs = buildEntry.jobs;
        }

        /**
         * Layers buildEntry over this one. Its targets, build methods and predefines are appended
         * without deduplication, so targets [a] merged with [a, b] give [a, a, b]. Arch, output
         * and build script replace the current values only when non-null, and jobs only when
         * non-zero. The name changes only if isReplaceName is true and the other name is non-null.
         */
        public void merge(BuildEntry buildEntry, boolean isReplaceName) {
            if (buildEntry == null) {
                return;
            }
            if (isReplaceName && buildEntry.name != null) {
                this.name = buildEntry.name;
            }
            if (buildEntry.targets != null && !buildEntry.targets.isEmpty()) {
                if (this.targets == null) {
                    this.targets = new ArrayList<String>();
                }
                this.targets.addAll(buildEntry.targets);
            }
            if (buildEntry.buildMethods != null && !buildEntry.buildMethods.isEmpty()) {
                if (this.buildMethods == null) {
                    this.buildMethods = new ArrayList<String>();
                }
                this.buildMethods.addAll(buildEntry.buildMethods);
            }
            if (buildEntry.arch != null) {
                this.arch = buildEntry.arch;
            }
            if (buildEntry.predefines != null && !buildEntry.predefines.isEmpty()) {
                if (this.predefines == null) {
                    this.predefines = new ArrayList<String>();
                }
                this.predefines.addAll(buildEntry.predefines);
            }
            if (buildEntry.output != null) {
                this.output = buildEntry.output;
            }
            if (buildEntry.buildscript != null) {
                this.buildscript = buildEntry.buildscript;
            }
            if (buildEntry.jobs != 0) {
                this.jobs = buildEntry.jobs;
            }
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public List<String> getTargetList() {
            return targets;
        }

        public List<String> getBuildMethodList() {
            return buildMethods;
        }

        public String getArchitecture() {
            return arch;
        }

        public void setArchitecture(String arch) {
            this.arch = arch;
        }

        public String getOutputPath() {
            return output;
        }

        public void setOutputPath(String outputPath) {
            this.output = outputPath;
        }

        /**
         * Skips a project already in the list, comparing with String.equals through List.contains.
         */
        public void addTargetProject(String targetProject) {
            if (targets == null) {
                targets = new ArrayList<String>();
            }
            if (!targets.contains(targetProject)) {
                targets.add(targetProject);
            }
        }

        public void addTargetProjectAll(List<String> targetProjects) {
            for (String target : targetProjects) {
                addTargetProject(target);
            }
        }

        public void addBuildMethod(String buildMethod) {
            if (buildMethods == null) {
                buildMethods = new ArrayList<String>();
            }
            if (!buildMethods.contains(buildMethod)) {
                buildMethods.add(buildMethod);
            }
        }

        public void addBuildMethodAll(List<String> buildMethods) {
            for (String build : buildMethods) {
                addBuildMethod(build);
            }
        }

        /**
         * Unlike targets and build methods, predefines are not deduplicated.
         */
        public void addPredefine(String predefine) {
            if (predefines == null) {
                predefines = new ArrayList<String>();
            }
            predefines.add(predefine);
        }

        public void addPredefineAll(String[] predefine) {
            for (String def : predefine) {
                addPredefine(def);
            }
        }

        public List<String> getPredefines() {
            return predefines;
        }

        public int getMultitaskJobs() {
            return jobs;
        }

        public void setMultitaskJobs(int jobs) {
            this.jobs = jobs;
        }

        public String getBuildScriptPath() {
            return buildscript;
        }

        public void setBuildScriptPath(String buildscript) {
            this.buildscript = buildscript;
        }
    }

    /**
     * The workspace starts non-null, so getWorkspace can be used right away. The other collections
     * stay null until their first add.
     */
    public WorkspaceEntry workspace = new WorkspaceEntry();
    public List<ProjectEntry> projectList = null;
    public List<BuildEntry> buildList = null;
    public List<PackageEntry> packageList = null;
    public Map<String, BuildMethodEntry> buildMethodMap = null;

    public void addProject(ProjectEntry projEntry) {
        if (projectList == null) {
            projectList = new ArrayList<ProjectEntry>();
        }
        projectList.add(projEntry);
    }

    public List<ProjectEntry> getProjects() {
        return projectList;
    }

    /**
     * Skips projects with a null or empty name and returns null rather than an empty list when
     * none remain, so callers must check for null.
     */
    public List<String> genAllProjectNames() {
        if (projectList == null || projectList.isEmpty()) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (BuildScriptData.ProjectEntry build : projectList) {
            String name = build.getName();
            if (name == null || name.isEmpty()) {
                continue; // ignore if empty
            }
            names.add(name);
        }
        return names.isEmpty() ? null : names;
    }

    /**
     * Returns the first project whose name equals target and skips unnamed ones. With duplicate
     * names, later entries cannot be reached here.
     */
    public ProjectEntry getProjectEntry(String target) {
        if (projectList == null) {
            return null;
        }
        for (ProjectEntry proj : projectList) {
            if (proj.getName() == null) {
                continue;
            }
            if (proj.getName().equals(target)) {
                return proj;
            }
        }

        return null;
    }

    /**
     * A later method with the same name replaces the earlier one. A null name is stored under the
     * null key, which HashMap allows.
     */
    public void addBuildMethod(BuildMethodEntry methodEntry) {
        if (buildMethodMap == null) {
            buildMethodMap = new HashMap<String, BuildMethodEntry>();
        }
        buildMethodMap.put(methodEntry.getName(), methodEntry);
    }

    public Map<String, BuildMethodEntry> getBuildMethodMap() {
        return buildMethodMap;
    }

    public void addBuild(BuildEntry buildEntry) {
        if (buildList == null) {
            buildList = new ArrayList<BuildEntry>();
        }
        buildList.add(buildEntry);
    }

    public List<BuildEntry> getBuilds() {
        return buildList;
    }

    /**
     * Besides empty names, leaves out the "_default_" and "_override_" entries, and returns null
     * when nothing remains.
     */
    public List<String> genAllBuildNames() {
        if (buildList == null || buildList.isEmpty()) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (BuildScriptData.BuildEntry build : buildList) {
            String name = build.getName();
            if (name == null || name.isEmpty()) {
                continue; // ignore if empty
            }
            if (!name.equals("_default_") && !name.equals("_override_")) {
                names.add(name);
            }
        }
        return names.isEmpty() ? null : names;
    }

    /**
     * First match wins. A null target matches nothing, because equals(null) is false.
     */
    public BuildEntry getBuildEntry(String target) {
        if (buildList == null) {
            return null;
        }
        for (BuildEntry build : buildList) {
            if (build.getName() == null) {
                continue;
            }
            if (build.getName().equals(target)) {
                return build;
            }
        }

        return null;
    }

    /**
     * Unnamed packages are dropped. A package whose name is already present removes the first
     * match and is appended at the end, so [a, b] plus a new a gives [b, a]. Since only named
     * entries are added here, getName() is non-null for stored packages in the comparison below.
     */
    public void addPackage(PackageEntry packageEntry) {
        if (packageEntry.getName() == null || packageEntry.getName().isEmpty()) {
            return;
        }
        if (packageList != null) {
            int idx = -1;
            int cnt = packageList.size();
            for (int i = 0; i < cnt; i++) {
                PackageEntry pkg = packageList.get(i);
                if (pkg.getName().equals(packageEntry.getName())) {
                    idx = i;
                    break;
                }
            }
            if (idx >= 0) {
                packageList.remove(idx);
            }
        } else {
            packageList = new ArrayList<PackageEntry>();
        }
        packageList.add(packageEntry);
    }

    public List<PackageEntry> getPackageList() {
        return packageList;
    }

    public WorkspaceEntry getWorkspace() {
        return workspace;
    }
}

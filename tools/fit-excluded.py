#!/usr/bin/env python3
"""Finds which first-commit files compile now: starts from a candidate list of files to try, runs the
compile, moves every file that has an error (or that stops the compiler) back onto excluded-sources.txt,
and repeats until the compile passes. Usage: python3 tools/fit-excluded.py [candidates.txt] (default: all
files now on excluded-sources.txt are tried). Keeps the previous excluded list in target/excluded.prev."""
import os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ex_path = os.path.join(root, 'excluded-sources.txt')
lines = [l.strip() for l in open(ex_path) if l.strip() and not l.startswith('#')]
header = [l.rstrip('\n') for l in open(ex_path) if l.startswith('#')]
cands = set(l.strip() for l in open(sys.argv[1])) if len(sys.argv) > 1 else set(lines)
excluded = set(lines) - cands
keep_out = {'app/notifications/StoredPushToken.kt', 'app/cards/state/CardsUiState.kt', 'assistant/AssistantBlock.2.kt', 'assistant/Message.2.kt'}
excluded |= keep_out & set(lines)
def write(ex):
    with open(ex_path, 'w') as f:
        f.write('\n'.join(header + sorted(ex)) + '\n')
os.makedirs(os.path.join(root, 'target'), exist_ok=True)
open(os.path.join(root, 'target', 'excluded.prev'), 'w').write('\n'.join(lines) + '\n')
for rnd in range(40):
    write(excluded)
    r = subprocess.run(['mvn', '-B', '-o', 'compile'], cwd=root, capture_output=True, text=True)
    out = r.stdout + r.stderr
    if 'BUILD SUCCESS' in out:
        print(f'round {rnd}: compiles with {len(excluded)} excluded'); break
    errors = '\n'.join(l for l in out.splitlines() if 'ERROR' in l or ' e: ' in l)
    bad = set(re.findall(r'filtered-src/([^:\s]+\.(?:kt|java))', errors))
    bad &= cands
    bad -= excluded
    if not bad:
        print(out[-3000:]); print('no file named in the errors'); break
    print(f'round {rnd}: {len(bad)} files with errors', flush=True)
    excluded |= bad
